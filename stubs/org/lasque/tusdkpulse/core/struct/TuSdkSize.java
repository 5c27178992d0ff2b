// Stand-in for the TuSDK camera SDK's TuSdkSize (the SDK is not served here): a width and a height.
package org.lasque.tusdkpulse.core.struct;

import org.lasque.tusdkpulse.core.utils.image.ImageOrientation;

public class TuSdkSize {
    public int width;
    public int height;

    public TuSdkSize() {
    }

    public TuSdkSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static TuSdkSize create(int width, int height) {
        return new TuSdkSize(width, height);
    }

    public TuSdkSize copy() {
        return new TuSdkSize(width, height);
    }

    /** A new size as seen after that turn: width and height swapped for Left and Right; a copy for null. */
    public TuSdkSize transforOrientation(ImageOrientation orientation) {
        if (orientation != null && orientation.isTransposed()) {
            return new TuSdkSize(height, width);
        }
        return copy();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TuSdkSize)) {
            return false;
        }
        TuSdkSize other = (TuSdkSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return "TuSdkSize{" + width + "x" + height + "}";
    }
}

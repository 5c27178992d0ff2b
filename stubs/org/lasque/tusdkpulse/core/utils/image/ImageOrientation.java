// Stand-in for the TuSDK camera SDK's ImageOrientation (the SDK is not served here): how far an
// image is turned clockwise: Up 0, Right 90, Down 180, Left 270 degrees.
package org.lasque.tusdkpulse.core.utils.image;

public enum ImageOrientation {
    Up(0),
    Right(90),
    Down(180),
    Left(270);

    private final int degree;

    ImageOrientation(int degree) {
        this.degree = degree;
    }

    public int getDegree() {
        return degree;
    }

    /** Whether the turn swaps width and height (Right and Left). */
    public boolean isTransposed() {
        return degree == 90 || degree == 270;
    }
}

package app.scaleview;

import android.graphics.Bitmap;

/**
 * The image a SubsamplingScaleImageView shows: here a decoded bitmap.
 */
public final class ImageSource {
    public final Bitmap bitmap;

    public ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

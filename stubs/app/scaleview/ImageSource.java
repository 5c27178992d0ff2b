package app.scaleview;

import android.graphics.Bitmap;

/**
 * Stand-in for the subsampling-scale-image-view library's image source (not served): the image a
 * SubsamplingScaleImageView shows, here a decoded bitmap.
 */
public final class ImageSource {
    public final Bitmap bitmap;

    public ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

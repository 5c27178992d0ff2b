package common;

import android.graphics.Bitmap;

/**
 * Loads an image off the main thread for a view.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Told the loaded bitmap, or null when none could be loaded.
     */
    public interface Callback {
        void onImageLoaded(Bitmap bitmap);
    }
}

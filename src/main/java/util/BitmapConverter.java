package util;

import android.graphics.Bitmap;

/**
 * Turns a decoded bitmap into the 8-bit ARGB form the editor's filters and canvases work on.
 */
public final class BitmapConverter {

    private BitmapConverter() {
    }

    /**
     * A mutable ARGB_8888 copy of bitmap; the source is recycled. When the copy fails for lack of
     * memory the source is returned as it is.
     */
    public static Bitmap convert(Bitmap bitmap) {
        Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (converted == null) {
            return bitmap;
        }
        bitmap.recycle();
        return converted;
    }
}

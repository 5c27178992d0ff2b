package app.editor.drawable;

import android.graphics.Bitmap;

/**
 * A drawable that can hand over the bitmap it draws (null while it has none).
 */
public interface BitmapProvider {
    Bitmap getBitmap();
}

package app.editor;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Reusable bitmaps by size, so layers that copy each new result do not allocate a bitmap per
 * result. Callers lock the pool while they take and fill a bitmap.
 */
public final class BitmapPool {
    private final HashMap<Long, Bitmap> bitmaps = new HashMap<>();

    /**
     * A mutable ARGB_8888 bitmap of the size, cleared; the one kept for that size when it is still
     * alive.
     */
    public Bitmap obtain(int width, int height) {
        long key = ((long) width << 32) | height;
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmaps.put(key, bitmap);
        } else {
            bitmap.eraseColor(0);
        }
        return bitmap;
    }
}

/*
 * Plain holder that groups a bitmap with its name, transfer mode, alpha, and overlay and mask
 * bitmaps.
 */
package app.brush;

import android.graphics.Bitmap;
import android.graphics.Xfermode;

public final class BitmapStyle {
    public Bitmap bitmap;
    public String name;
    public Xfermode xfermode;
    public int alpha;
    public Bitmap overlayBitmap;
    public Bitmap maskBitmap;
}

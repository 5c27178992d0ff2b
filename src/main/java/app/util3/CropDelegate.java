package app.util3;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.util.concurrent.locks.Lock;

/**
 * The shared paints, lock and config choice CircleCropTransformation draws with, as Glide's own
 * circle crop uses them.
 */
public final class CropDelegate {
    public static final int PAINT_FLAGS = Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG;
    /** Fills the circle the image is then drawn into. */
    public static final Paint shapePaint = new Paint(PAINT_FLAGS);
    /** Draws the image only where the circle is (SRC_IN). */
    public static final Paint bitmapPaint = new Paint(PAINT_FLAGS);
    /** Draws the border ring; its width and colour are set per transformation. */
    public static final Paint borderPaint = new Paint(PAINT_FLAGS);
    /** Glide's lock for drawing on bitmaps with shared paints. */
    public static final Lock canvasLock = TransformationUtils.getBitmapDrawableLock();

    static {
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    private CropDelegate() {
    }

    /**
     * A config with an alpha channel: RGBA_F16 stays, anything else becomes ARGB_8888.
     */
    public static Bitmap.Config safeConfig(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 26 && Bitmap.Config.RGBA_F16.equals(bitmap.getConfig())) {
            return Bitmap.Config.RGBA_F16;
        }
        return Bitmap.Config.ARGB_8888;
    }
}

package cutout.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The automatic mask of the cutout screen. STAND-IN: no subject detection is done here (no served
 * package does it); the automatic mask is the whole image, so the user cuts the subject out with
 * the eraser and the repair brush.
 */
public final class CutoutHelper {

    private static Context appContext;

    private CutoutHelper() {
    }

    /**
     * Keeps the application context for the mask maker; a null context is ignored.
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * An ALPHA_8 mask the size of the source, fully opaque (everything kept); null for a missing
     * or recycled source.
     */
    public static Bitmap createMask(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);
        mask.eraseColor(Color.BLACK);
        return mask;
    }
}

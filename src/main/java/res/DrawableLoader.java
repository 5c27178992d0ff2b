package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads a drawable resource through the context's theme; null without a context or resource.
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable getDrawable(Context context, Integer resId) {
        if (context == null || resId == null || resId == 0) {
            return null;
        }
        return ContextCompat.getDrawable(context, resId);
    }
}

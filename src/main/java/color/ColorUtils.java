package color;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour helpers.
 */
public final class ColorUtils {

    /**
     * Reads colour resources through the context's theme.
     */
    public static final class ColorResolver {
        public static int resolve(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }
}

/*
 * Thin static wrappers over ContextCompat: each call hands the context and id on unchanged, with
 * no caching, so results follow the context given.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.core.content.ContextCompat;

/**
 * Colour look-ups for the camera screen, through the context's theme.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    public static final class ColorResolver {
        private ColorResolver() {
        }

        /**
         * Returns one packed colour int, unlike getColorStateList, which gives colours per view
         * state.
         */
        public static int resolveColor(Context context, int colorRes) {
            return ContextCompat.getColor(context, colorRes);
        }
    }
}

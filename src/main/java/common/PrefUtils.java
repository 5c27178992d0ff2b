package common;

import android.content.SharedPreferences;

/**
 * Small writes to a preferences file.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    /**
     * Stores value under key; a null preferences file stores nothing.
     */
    public static void putInt(SharedPreferences preferences, String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }
}

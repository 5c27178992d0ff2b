package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.security.SecurePreferences;

/**
 * The app's light or dark theme, one per process. themeMode is what "key_theme" holds: 0 light,
 * 1 dark, anything else (-1 when never stored) follows the system's night mode. The context is
 * held weakly and swapped by each screen that asks.
 */
public final class ThemeManager {
    public static final int MODE_LIGHT = 0;
    public static final int MODE_DARK = 1;

    public static ThemeManager instance;

    public SecurePreferences preferences;
    public int themeMode = -1;
    public Reference<Context> contextRef;

    /**
     * Builds the manager on first use from the stored theme, and otherwise only points it at the
     * given context.
     */
    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            ThemeManager manager = new ThemeManager();
            manager.preferences = SecurePreferences.getInstance(context);
            manager.themeMode = manager.preferences.getDefaultPrefs().getInt("key_theme", -1);
            manager.contextRef = new WeakReference<>(context);
            instance = manager;
        } else {
            instance.contextRef = new WeakReference<>(context);
        }
        return instance;
    }

    public boolean isDarkTheme() {
        if (themeMode == MODE_LIGHT) {
            return false;
        }
        if (themeMode == MODE_DARK) {
            return true;
        }
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            return false;
        }
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }
}

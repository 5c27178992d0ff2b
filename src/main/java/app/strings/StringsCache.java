package app.strings;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The strings downloaded for the device's country (StringDownloadTask parses them with
 * StringsXmlHandler), kept by key for the sticker screens, and the application context that the
 * start hands in.
 */
public final class StringsCache {
    public static Context appContext;
    /** Filled on the download thread, read on the main thread. */
    public static final Map<String, String> strings = new ConcurrentHashMap<>();
    private static StringsCache instance;

    private StringsCache() {
    }

    /** The one cache; the first call keeps the application context of context. */
    public static synchronized StringsCache get(Context context, boolean inChina) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new StringsCache();
        }
        return instance;
    }
}

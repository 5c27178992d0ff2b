// Stand-in for the TuSDK camera SDK's entry point (the SDK is not served here): init keeps the
// application context and marks the SDK's resources as loaded at once (there is nothing to load).
package org.lasque.tusdkpulse.core;

import android.content.Context;

public final class TuSdk {
    private static volatile boolean resourceLoaded;
    private static Context appContext;
    private static Class<?> resourcePackageClazz;
    private static boolean debugLog;

    private TuSdk() {
    }

    /** Keeps the application context; from then on resourceLoaded() answers true. */
    public static void init(Context context, String appKey) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        resourceLoaded = true;
    }

    public static boolean resourceLoaded() {
        return resourceLoaded;
    }

    /** The app's R class, whose nested classes (R.drawable, R.string) TuSdkContext looks names up in. */
    public static void setResourcePackageClazz(Class<?> clazz) {
        resourcePackageClazz = clazz;
    }

    public static void enableDebugLog(boolean enable) {
        debugLog = enable;
    }

    /** The context given to init, or null before it. */
    public static Context appContext() {
        return appContext;
    }

    static Class<?> resourcePackageClazz() {
        return resourcePackageClazz;
    }
}

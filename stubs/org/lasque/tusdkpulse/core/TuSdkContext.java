// Stand-in for the TuSDK camera SDK's TuSdkContext (the SDK is not served here): resources by name,
// from the R class given to TuSdk.setResourcePackageClazz or else from the app's resources.
package org.lasque.tusdkpulse.core;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Locale;

public final class TuSdkContext {
    private static boolean needIgnoreCase;

    private TuSdkContext() {
    }

    /** With true, names are looked up in lower case (resource names are). */
    public static void setNeedIgnoreCase(boolean ignoreCase) {
        needIgnoreCase = ignoreCase;
    }

    /** The id of the drawable of that name, or 0 when there is none. */
    public static int getDrawableResId(String name) {
        return getResId("drawable", name);
    }

    /** The string resource of that name, or the name itself when there is none. */
    public static String getString(String name) {
        int id = getResId("string", name);
        Context context = TuSdk.appContext();
        if (id == 0 || context == null) {
            return name;
        }
        return context.getString(id);
    }

    private static int getResId(String type, String name) {
        if (name == null) {
            return 0;
        }
        String key = needIgnoreCase ? name.toLowerCase(Locale.ROOT) : name;
        Class<?> r = TuSdk.resourcePackageClazz();
        if (r != null) {
            try {
                Field field = Class.forName(r.getName() + "$" + type).getField(key);
                return field.getInt(null);
            } catch (ReflectiveOperationException e) {
                // not in that R class: try the context below
            }
        }
        Context context = TuSdk.appContext();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(key, type, context.getPackageName());
    }
}

// Stand-in for the TuSDK camera SDK's StringHelper (the SDK is not served here).
package org.lasque.tusdkpulse.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringHelper {
    private StringHelper() {
    }

    /** The current time as "yyyyMMdd_HHmmssSSS", for file names. */
    public static String timeStampString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    /** Whether s is null or only white space. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}

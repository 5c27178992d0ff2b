/*
 * Attaches one throwable as suppressed to another, using Throwable.addSuppressed on API 19 and
 * later, otherwise the SuppressedExceptions fallback.
 */
package util.error

import android.os.Build
import app.exceptions.SuppressedExceptions

open class SafeThrowableStrategy: SuppressedExceptions() {
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkInt =
            BuildVersion.SDK_INT
        // An unreadable SDK level, which is null, is treated as new enough for the platform call.
        if (sdkInt == null || sdkInt >= Build.VERSION_CODES.KITKAT) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // SDK level read through reflection; null when it cannot be read or is not positive.
    object BuildVersion {
        val SDK_INT: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                .let { it as? Int }
        }.getOrNull().takeIf { it != null && it > 0 }
    }
}

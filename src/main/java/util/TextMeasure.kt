package util

import android.util.Log

/**
 * The app's log: debug lines, plain lines with an optional cause, and errors.
 */
object TextMeasure {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun log(tag: String, message: String, cause: Throwable? = null) {
        Log.i(tag, message, cause)
    }

    @JvmStatic
    fun logError(tag: String, message: String, cause: Throwable?) {
        Log.e(tag, message, cause)
    }
}

package app.util

import android.content.Context
import android.content.res.Resources
import kotlin.math.max
import kotlin.math.min

/**
 * Sizes in px of the screen and of the app's window, for laying out the detail screen's panels.
 */
object ScreenSize {

    /** The height of the app's window: the screen less the bars that the system keeps. */
    @JvmStatic
    fun getWindowHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** The screen's shorter side, whatever the orientation. */
    @JvmStatic
    fun getMinScreenSize(): Int {
        val metrics = Resources.getSystem().displayMetrics
        return min(metrics.widthPixels, metrics.heightPixels)
    }

    /** The screen's longer side, whatever the orientation. */
    @JvmStatic
    fun getMaxScreenSize(): Int {
        val metrics = Resources.getSystem().displayMetrics
        return max(metrics.widthPixels, metrics.heightPixels)
    }
}

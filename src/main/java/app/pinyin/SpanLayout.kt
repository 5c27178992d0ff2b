/*
 * Holds grid layout settings in one shared object: a map from span count to another span count,
 * and the item spacing, both set from outside. The size methods read the system display metrics
 * and pick the shorter or longer screen side by orientation.
 */
package app.pinyin

import android.content.res.Configuration
import android.content.res.Resources

import kotlin.math.abs

object SpanLayout {
    val spanMap = LinkedHashMap<Int, Int>()
    var spacing = 0
    
    /**
     * Width is the shorter side in portrait and the longer in landscape, and height the opposite.
     * Returns one cell's pixel area, e.g. 1080x2400 portrait with 3 spans gives 360*800 = 288000.
     */
    fun calcPhotoSize(spanCount: Int, orientation: Int): Int {
        val width =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) Resources.getSystem().displayMetrics.widthPixels.coerceAtMost(Resources.getSystem().displayMetrics.heightPixels)
            else Resources.getSystem().displayMetrics.widthPixels.coerceAtLeast(Resources.getSystem().displayMetrics.heightPixels)
        val height =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) Resources.getSystem().displayMetrics.widthPixels.coerceAtLeast(Resources.getSystem().displayMetrics.heightPixels)
            else Resources.getSystem().displayMetrics.widthPixels.coerceAtMost(
                Resources.getSystem().displayMetrics.heightPixels
            )
        return width / spanCount * (height / spanCount)
    }
    
    /**
     * Uses the longer side in portrait and the shorter in landscape, then removes the gaps between
     * columns. E.g. 2400 with 4 spans and spacing 8 gives (2400-24)/4 = 594.
     */
    fun calcItemWidth(spanCount: Int, orientation: Int): Int {
        val width =
            if (orientation == Configuration.ORIENTATION_PORTRAIT) Resources.getSystem().displayMetrics.widthPixels.coerceAtLeast(Resources.getSystem().displayMetrics.heightPixels)
            else Resources.getSystem().displayMetrics.widthPixels.coerceAtMost(
                Resources.getSystem().displayMetrics.heightPixels
            )
        return (width - (spanCount - 1) * spacing) / spanCount
    }
    
    /**
     * Scans keys 2 to 8 and keeps the last key whose mapped value equals n, is up to 2 below n, or
     * is 1 above it. If no key matches, it returns n. E.g. with 3→4 and 4→6, n=5 matches both keys
     * and returns 4.
     */
    fun nearestSpanCount(n: Int): Int {
        var nearestSpanCount = n
        for (i in 2..8) {
            val s: Int? = spanMap[i]
            if (s != null && (s == n || s < n && abs(n - s) <= 2 || s > n && abs(n - s) <= 1)) {
                nearestSpanCount = i
            }
        }
        return nearestSpanCount
    }
    
    fun resolveSpanCount(spanCount: Int): Int {
        // A key with no entry maps to itself.
        return spanMap[spanCount] ?: spanCount
    }
}

/*
 * Receives each bitmap the filter manager finishes, filtered or passed through.
 */
package app.filter.base

import android.graphics.Bitmap

interface FilterResultListener {
    fun onResult(bitmap: Bitmap)
}

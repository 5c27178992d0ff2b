/*
 * Holds two android.util.Size values: a maximum supported size and an alignment.
 */
package app.permission2

import android.util.Size

data class CodecInfo(
    val maxSupportSize: Size,
    val alignment: Size
)

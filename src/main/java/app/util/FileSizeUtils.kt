package app.util

import java.util.Locale

/**
 * File sizes as the detail screens show them.
 */
object FileSizeUtils {

    /**
     * Bytes in the largest unit (B, KB, MB, GB, of 1024 each) that keeps the number at 1 or more,
     * with up to two decimals: 0 gives "0 B", 1536 gives "1.5 KB", 5242880 gives "5 MB".
     */
    @JvmStatic
    fun formatSize(size: Long): String {
        if (size < 1024) {
            return "${size.coerceAtLeast(0)} B"
        }
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        val text = String.format(Locale.US, "%.2f", value).trimEnd('0').trimEnd('.')
        return "$text ${units[unit]}"
    }
}

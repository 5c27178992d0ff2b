package performance

import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.IOException

/**
 * The device's performance class, worked out once by the first detail screen from total memory
 * and the fastest CPU core: 0 low, 1 middle, 2 high, -1 while unknown.
 */
object DevicePerformance {
    var initialized = false
    var level = -1

    /** Accepts the per-core folders of /sys/devices/system/cpu: cpu0, cpu1, ... */
    val CPU_FILTER = FileFilter { file ->
        val name = file.name
        name.length > 3 && name.startsWith("cpu") && name.substring(3).all { it.isDigit() }
    }

    /**
     * Counts the cores of a kernel range file such as /sys/devices/system/cpu/possible, which
     * holds "0-7" for eight cores or "0" for one. Returns -1 when the file can't be read or holds
     * another form.
     */
    fun readCoreCount(path: String): Int {
        return try {
            val text = File(path).readText().trim()
            when {
                text.matches(Regex("0-\\d+")) -> text.substring(2).toInt() + 1
                text == "0" -> 1
                else -> -1
            }
        } catch (e: IOException) {
            -1
        } catch (e: NumberFormatException) {
            -1
        }
    }

    /**
     * Reads the first "cpu MHz" entry of /proc/cpuinfo from stream and returns its whole MHz, or
     * -1 when there is none. Example: "cpu MHz : 1804.800" gives 1804.
     */
    fun readCpuMhz(stream: FileInputStream): Int {
        val line = stream.bufferedReader().lineSequence().firstOrNull { it.startsWith("cpu MHz") }
            ?: return -1
        val digits = line.substringAfter(':').trim().takeWhile { it.isDigit() }
        return if (digits.isEmpty()) -1 else digits.toInt()
    }
}

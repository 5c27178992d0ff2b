/*
 * Formats durations and timestamps as short display text. The month-or-year form compares the
 * timestamp's calendar year with the current one through two shared Date fields, so that method is
 * synchronized.
 */
package app.pinyin

import java.util.Calendar
import java.util.Date

import org.apache.commons.lang3.time.DateFormatUtils

object DateFormatter {
    val nowDate = Date()
    val thenDate = Date()
    /**
     * Turns milliseconds into zero-padded mm:ss and drops the leftover milliseconds. Minutes never
     * wrap into hours, so 3,725,000 ms gives 62:05, and -1 gives 00:00.
     */
    fun formatDuration(duration: Long): String {
        val builder = StringBuilder()
        if (duration != -1L) {
            val seconds = (duration / 1000).toInt()
            val timeMin = seconds / 60
            val timeSec = seconds % 60
            if (timeMin in 0..9) {
                builder.append("0")
            }
            builder.append(timeMin)
            builder.append(":")
            if (timeSec in 0..9) {
                builder.append("0")
            }
            builder.append(timeSec)
        } else {
            builder.append("00:00")
        }
        return builder.toString()
    }
    
    @Synchronized
    fun formatMonthOrYear(timestamp: Long): String {
        nowDate.time = System.currentTimeMillis()
        thenDate.time = timestamp
        val mCalendarNow = Calendar.getInstance()
        val mCalendarThen = Calendar.getInstance()
        mCalendarNow.time = nowDate
        mCalendarThen.time = thenDate
        // A timestamp in the current calendar year shows only the abbreviated month; any other
        // year adds the four-digit year.
        return if (mCalendarNow[Calendar.YEAR] == mCalendarThen[Calendar.YEAR]) DateFormatUtils.format(timestamp, "MMM")
        else
            DateFormatUtils.format(timestamp, "MMM yyyy")
    }
    
    /**
     * 15*60*60*24 is 1,296,000 in Int arithmetic, and the 1000L factor makes the final
     * 1,296,000,000 ms a Long before it is subtracted.
     */
    val fifteenDaysAgo: Long
        get() = System.currentTimeMillis() - 15 * 60 * 60 * 24 * 1000L
    
    @Synchronized
    fun formatMonthDayYear(timestamp: Long): String {
        return DateFormatUtils.format(timestamp, "MMM dd, yyyy")
    }
    
    fun formatTime(timestamp: Long): String {
        return DateFormatUtils.format(timestamp, "HH:mm")
    }
    
    @Synchronized
    fun formatYearMonth(timestamp: Long): String {
        return DateFormatUtils.format(timestamp, "yyyy.MM")
    }
    
    @Synchronized
    fun formatYear(timestamp: Long): String {
        return DateFormatUtils.format(timestamp, "yyyy")
    }
}

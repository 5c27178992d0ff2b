/*
 * Checks DateFormatter.formatDuration, which turns milliseconds into zero-padded minutes:seconds:
 * 754000 gives 12:34, 5999 drops its fraction to 00:05, 3725000 gives 62:05 with no hours, and
 * negative input gives 00:00.
 */
package app.pinyin

import org.junit.Assert.assertEquals
import org.junit.Test

class DateFormatterTest {

    @Test
    fun durationsShowAsMinutesAndSecondsWithoutACapOnMinutes() {
        assertEquals("12:34", DateFormatter.formatDuration(754_000))
        assertEquals("00:05", DateFormatter.formatDuration(5_999))
        assertEquals("62:05", DateFormatter.formatDuration(3_725_000))
        assertEquals("00:00", DateFormatter.formatDuration(-1))
    }
}

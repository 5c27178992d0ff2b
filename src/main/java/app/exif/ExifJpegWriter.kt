package app.exif

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

/**
 * Writes a bitmap as a JPEG whose EXIF segment carries the date tags added before.
 */
class ExifJpegWriter {
    // IFD0 tag id to its ASCII value, in ascending tag order as EXIF requires.
    private val tags = TreeMap<Int, String>()

    /**
     * Sets the tag to the time given in milliseconds, as "yyyy:MM:dd HH:mm:ss" in timeZone.
     */
    fun addDateTimeTag(tag: Int, timestamp: Long, timeZone: TimeZone) {
        val format = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
        format.timeZone = timeZone
        tags[tag] = format.format(Date(timestamp))
    }

    /**
     * Compresses the bitmap as JPEG at quality 90 and writes it to out with an APP1 EXIF segment
     * right after the start-of-image marker. out is not closed.
     */
    fun writeExif(bitmap: Bitmap, out: OutputStream) {
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        out.write(jpeg, 0, 2)
        out.write(buildApp1())
        out.write(jpeg, 2, jpeg.size - 2)
        out.flush()
    }

    // Big-endian TIFF data: header, IFD0 with one ASCII entry per tag, no next IFD, then the values.
    private fun buildApp1(): ByteArray {
        val values = tags.values.map { (it + "\u0000").toByteArray(Charsets.US_ASCII) }
        val tiffSize = 8 + 2 + 12 * tags.size + 4 + values.sumOf { it.size }
        val buffer = ByteBuffer.allocate(4 + 6 + tiffSize)
        buffer.putShort(0xFFE1.toShort()).putShort((2 + 6 + tiffSize).toShort())
        buffer.put("Exif\u0000\u0000".toByteArray(Charsets.US_ASCII))
        buffer.put('M'.code.toByte()).put('M'.code.toByte()).putShort(42).putInt(8)
        buffer.putShort(tags.size.toShort())
        var valueOffset = 8 + 2 + 12 * tags.size + 4
        tags.keys.forEachIndexed { i, tag ->
            buffer.putShort(tag.toShort()).putShort(2).putInt(values[i].size).putInt(valueOffset)
            valueOffset += values[i].size
        }
        buffer.putInt(0)
        values.forEach { buffer.put(it) }
        return buffer.array()
    }

    companion object {
        /** EXIF DateTime (0x0132), the time the image was last changed. */
        const val TAG_DATE_TIME = 0x0132
    }
}

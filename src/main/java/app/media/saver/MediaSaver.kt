/*
 * Saves an image into the device MediaStore in one of two ways. insertPendingImage inserts a
 * pending row under DCIM, writes the bytes through the row's file descriptor, then clears the
 * pending flag. saveImageFile writes to a real file path first and then inserts a row describing
 * it. Both build their columns with buildContentValues. For JPEG, the content written comes from
 * the bitmap through ExifJpegWriter with a date-time tag; for other types the input stream is
 * copied as is.
 */
package app.media.saver

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import app.exif.ExifJpegWriter
import app.gallery.data.SyncLifecycleListener
import app.pinyin.StoragePaths
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.TimeZone
import org.apache.commons.io.FilenameUtils

class MediaSaver(
    val context: Context,
    private val resolver: ContentResolver,
    val listener: SyncLifecycleListener?
) {
    var enabled = false

    // Inserts the row as pending, writes the content, then clears the pending flag.
    fun insertPendingImage(path: String, mime: String?, bitmap: Bitmap, inStream: InputStream): Uri? = buildContentValues(bitmap, path, mime).run {
        put(MediaStore.MediaColumns.IS_PENDING, 1)
        put(MediaStore.MediaColumns.RELATIVE_PATH,
            "${Environment.DIRECTORY_DCIM}${File(path).parentFile?.let { File.separator + it.name } ?: ""}")
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this)?.also {
            val pfd = resolver.openFileDescriptor(it, "w", null)
                ?: throw IOException("OpenFileDescriptor failed")
            val out = FileOutputStream(pfd.fileDescriptor)
            try {
                // In the JPEG branch inStream is not read. In the other branch the bitmap only
                // supplies the width and height columns.
                if (TextUtils.equals(mime, "image/jpeg"))
                    ExifJpegWriter().run {
                        addDateTimeTag(ExifJpegWriter.TAG_DATE_TIME, System.currentTimeMillis(), TimeZone.getDefault())
                        writeExif(bitmap, out)
                    }
                else inStream.copyTo(out)
            } catch (e: Exception) {
                resolver.delete(it, null, null)
                throw e
            } finally {
                // The stream and the descriptor are closed in both the success and failure paths,
                // before the pending flag is cleared.
                out.close()
                pfd.close()
            }
            // Setting IS_PENDING to 0 makes the finished row visible to other apps.
            ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }.let { values -> resolver.update(it, values, null, null) }
        }
    }

    fun saveImageFile(
        path: String,
        mime: String?,
        bitmap: Bitmap,
        inStream: InputStream
    ): Uri? {
        val file = File(path)
        var pass = true
        if (!file.exists()) {
            val par = file.parentFile
            // mkdir creates only one missing level. If it fails, or createNewFile returns false,
            // null is returned without writing anything. An existing file is truncated and
            // overwritten.
            val parentReady = if (par != null && !par.exists()) par.mkdir() else true
            if (parentReady) pass = file.createNewFile()
        }
        if (!pass) return null
        FileOutputStream(file).use { out ->
            if (TextUtils.equals(mime, "image/jpeg"))
                ExifJpegWriter().run {
                    addDateTimeTag(ExifJpegWriter.TAG_DATE_TIME, System.currentTimeMillis(), TimeZone.getDefault())
                    writeExif(bitmap, out)
                }
            else {
                inStream.copyTo(out)
                out.flush()
            }
        }
        // The row is inserted only after the file has been written and closed by use.
        val value = buildContentValues(bitmap, path, mime)
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value)
    }

    /**
     * Width and height come from the bitmap. DISPLAY_NAME is the full file name and TITLE is the
     * name without its extension. DATA is set only outside scoped storage, and MIME_TYPE is left
     * out when mime is null.
     */
    private fun buildContentValues(bitmap: Bitmap, path: String, mime: String?): ContentValues =
        ContentValues().apply {
            put(MediaStore.MediaColumns.WIDTH, bitmap.width)
            put(MediaStore.MediaColumns.HEIGHT, bitmap.height)
            put(MediaStore.MediaColumns.DISPLAY_NAME, FilenameUtils.getName(path))
            put(MediaStore.MediaColumns.TITLE, FilenameUtils.getBaseName(path))
            if (!StoragePaths.isScopedStorage) put(MediaStore.MediaColumns.DATA, path)
            mime?.let { put(MediaStore.MediaColumns.MIME_TYPE, it) }
        }
}

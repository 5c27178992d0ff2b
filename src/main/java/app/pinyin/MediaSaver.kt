/*
 * Copies an existing file into the shared MediaStore image or video collection and works out which
 * public relative path it belongs under. resolveRelativePath climbs the parent chain until it
 * reaches a known public folder from StoragePaths, collecting the skipped folder names as a
 * suffix. insertImage and insertVideo create a MediaStore row with that path, then stream the file
 * into it through copyStream. If the copy fails they delete the new row.
 */
package app.pinyin

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

object MediaSaver {
    /**
     * Compares the parent, never the file itself. If the parent is not a known folder, its last
     * segment, with the separator kept, is prepended to subDir and the walk repeats one level up.
     * E.g. with dcim at /x/DCIM, /x/DCIM/Trip/a.jpg and an empty subDir gives "/Trip", then
     * DCIM/Trip.
     */
    fun resolveRelativePath(overwrite: File, subDir: String, isImage: Boolean): String? {
        return when {
            // the root: no ancestor matched
            overwrite.parent == null -> null
            overwrite.parent == StoragePaths.dcim -> Environment.DIRECTORY_DCIM + subDir
            overwrite.parent == StoragePaths.camera -> Environment.DIRECTORY_DCIM + "/Camera" + subDir
            overwrite.parent == StoragePaths.screenshots -> Environment.DIRECTORY_DCIM + "/Screenshots" + subDir
            overwrite.parent == StoragePaths.image -> Environment.DIRECTORY_PICTURES + subDir
            // Under the Movies folder, images go to Pictures with the same suffix and videos stay
            // in Movies.
            overwrite.parent == StoragePaths.video -> if (isImage) {
                Environment.DIRECTORY_PICTURES + subDir
            } else {
                Environment.DIRECTORY_MOVIES + subDir
            }
            overwrite.parent != null -> {
                val newSubDir = overwrite.parent!!.substring(overwrite.parent!!.lastIndexOf(File.separator))
                resolveRelativePath(File(overwrite.parent!!), newSubDir + subDir, isImage)
            }
            else -> null
        }
    }
    
    @TargetApi(Build.VERSION_CODES.R)
    fun insertImage(contentResolver: ContentResolver, destPath: String?, relativePath: String?, contentValues: ContentValues): Uri? {
        contentValues.remove(MediaStore.Images.ImageColumns._ID)
        contentValues.remove(MediaStore.Images.ImageColumns.BUCKET_ID)
        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath)
        val file = File(destPath)
        if (!file.exists()) {
            return null
        }
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return null
        try {
            if (copyStream(contentResolver, uri, FileInputStream(file))) {
                return uri
            }
        } catch (ignore: FileNotFoundException) {
        }
        contentResolver.delete(uri, null, null)
        return null
    }
    
    @TargetApi(Build.VERSION_CODES.R)
    fun insertVideo(contentResolver: ContentResolver, destPath: String?, relativePath: String?, contentValues: ContentValues): Uri? {
        contentValues.remove(MediaStore.Video.VideoColumns._ID)
        contentValues.remove(MediaStore.Video.VideoColumns.BUCKET_ID)
        contentValues.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relativePath)
        val file = File(destPath)
        if (!file.exists()) {
            return null
        }
        val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return null
        try {
            if (copyStream(contentResolver, uri, FileInputStream(file))) {
                return uri
            }
        } catch (ignore: FileNotFoundException) {
        }
        contentResolver.delete(uri, null, null)
        return null
    }
    
    // 判断是否在公有目录下
    fun isInPublicDirectory(file: File, isPhoto: Boolean, subDir: String): Boolean {
        // Walks up from the file itself until its path exactly equals a known public folder. A
        // Movies match counts only when isPhoto is true, and reaching the root gives false.
        when {
            file.path == StoragePaths.dcim -> return true
            file.path == StoragePaths.camera -> return true
            file.path == StoragePaths.screenshots -> return true
            file.path == StoragePaths.image -> return true
            file.path == StoragePaths.video -> return isPhoto
            file.parent != null -> return isInPublicDirectory(File(file.parent!!), isPhoto, subDir)
            else -> return false
        }
    }
    
    // 保存文件
    fun copyStream(contentResolver: ContentResolver, uri: Uri?, inputStream: InputStream?): Boolean {
        // A null uri or stream returns false before anything is opened or closed.
        if (uri == null || inputStream == null) {
            return false
        }
        var os: OutputStream? = null
        var result = false
        try {
            // A null output stream leaves result false. From here on, both streams are closed in
            // finally, including the caller's input stream.
            os = contentResolver.openOutputStream(uri)
            if (os != null) {
                val b = ByteArray(1024)
                var read: Int
                // Copies in 1 KB chunks until read returns -1. Any exception is printed and leaves
                // result false.
                while (inputStream.read(b).also { read = it } != -1) {
                    os.write(b, 0, read)
                }
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            closeQuietly(inputStream)
            closeQuietly(os)
        }
        return result
    }
    
    /**
     * Swallows close failures, so cleanup in copyStream's finally cannot throw over the copy
     * result.
     */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignore: Exception) {
        }
    }
}

/*
 * Places media into another album or folder and registers the result with the media store and the
 * local database. The batch methods walk the list, report progress and set
 * MediaChangeObserver.selfChange around the work. The per-item methods pick a free destination
 * name and hand off to moveMediaItem. Under scoped storage, moveMediaItem delegates to MediaSaver
 * and records nothing. Otherwise it copies the file, inserts a media-store row and adds the result
 * to movedItems, which the batch methods pass to addToMemoryCache.
 */
package app.gallery.move

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.os.Build
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.data.media.MediaDataSource
import app.gallery.data.DataSyncListener
import app.gallery.data.MediaChangeObserver
import app.gallery.data.SyncCallback
import app.pinyin.MediaSaver
import app.pinyin.StoragePaths
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.Collections
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

/**
 * 负责"移动"类操作（移到相册、移到文件夹）。
 */
class MediaMover(
    val mediaDao: MediaDataSource,
    val resolver: ContentResolver,
    val dataSource: DataSyncListener,
) {

    /**
     * Holds the items placed by the current batch; it is cleared at the start of each batch method
     * and filled only by moveMediaItem's non-scoped path.
     */
    val movedItems = ArrayList<MediaItem>()

    fun moveItemToFolder(mediaItem: MediaItem, albumName: String) {
        // An item with no path is skipped without error, and the batch still reports progress for
        // it.
        val mediaPath = mediaItem.path2 ?: return
        val srcFile = File(mediaPath)
        var destPath =
            "${StoragePaths.image}${File.separator}$albumName${File.separator}${mediaItem.fileName}"
        var destFile = File(destPath)

        // Numbering always starts from the original name: if 'a.jpg' is taken, 'a(1).jpg' is
        // tried, then 'a(2).jpg', never 'a(1)(1).jpg'.
        if (destFile.exists()) {
            val fileName = mediaItem.fileName
            var suffix = 1
            do {
                val baseName = FilenameUtils.getBaseName(fileName)
                val extensionName = FilenameUtils.getExtension(fileName)
                destPath =
                    "${StoragePaths.image}${File.separator}$albumName${File.separator}${baseName}(${suffix++}).$extensionName"
                destFile = File(destPath)
            } while (destFile.exists())
        }
        moveMediaItem(mediaItem, destFile, srcFile, destPath)
    }

    fun moveItemsToFolder(mediaItems: List<MediaItem>, albumName: String, syncCallback: SyncCallback?) {
        if (mediaItems.isNotEmpty()) {
            // selfChange is raised only outside scoped storage, and is lowered at the end under
            // the same condition, so under scoped storage this method leaves it as it was.
            MediaChangeObserver.selfChange = !StoragePaths.isScopedStorage
            if (StoragePaths.isScopedStorage) {
                // This reverses the caller's list in place, so the progress index i counts
                // positions in the reversed order.
                Collections.reverse(mediaItems)
            }
            val total = mediaItems.size
            syncCallback?.onTotal(total)
            // Cleared first so addToMemoryCache receives only this batch.
            movedItems.clear()
            try {
                for (i in 0 until total) {
                    moveItemToFolder(mediaItems[i], albumName)
                    syncCallback?.onProgress(i)
                }
                // An exception mid-loop skips addToMemoryCache, even for items already moved.
                // onComplete still fires.
                if (movedItems.size > 0) {
                    dataSource.addToMemoryCache(movedItems)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                syncCallback?.onComplete()
            }
            // This is reached even after a failure, because the catch above swallows every
            // Exception.
            if (!StoragePaths.isScopedStorage) MediaChangeObserver.selfChange = false
        }
    }

    fun moveItemToAlbum(item: MediaItem, albumItem: AlbumItem) {
        val mediaPath = item.path2 ?: return
        val srcFile = File(mediaPath)
        // Uses the same naming scheme as moveItemToFolder, rooted at the album's own path instead
        // of StoragePaths.image.
        var destPath = "${albumItem.albumPath}${File.separator}${item.fileName}"
        var destFile = File(destPath)
        if (destFile.exists()) {
            var suffix = 1
            val fileName = item.fileName
            do {
                val baseName = FilenameUtils.getBaseName(fileName)
                val extensionName = FilenameUtils.getExtension(fileName)
                destPath =
                    "${albumItem.albumPath}${File.separator}${baseName}(${suffix++}).$extensionName"
                destFile = File(destPath)
            } while (destFile.exists())
        }
        moveMediaItem(item, destFile, srcFile, destPath)
    }

    fun moveItemsToAlbum(mediaItems: List<MediaItem>, targetAlbum: AlbumItem, syncCallback: SyncCallback?) {
        if (mediaItems.isNotEmpty()) {
            MediaChangeObserver.selfChange = !StoragePaths.isScopedStorage
            if (StoragePaths.isScopedStorage) {
                Collections.reverse(mediaItems)
            }
            val total = mediaItems.size
            syncCallback?.onTotal(total)
            movedItems.clear()
            try {
                var i = 0
                while (i < total) {
                    moveItemToAlbum(mediaItems[i], targetAlbum)
                    syncCallback?.onProgress(i)
                    i++
                }
                if (movedItems.size > 0) {
                    dataSource.addToMemoryCache(movedItems)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                syncCallback?.onComplete()
            }
            if (!StoragePaths.isScopedStorage) MediaChangeObserver.selfChange = false
        }
    }

    fun moveMediaItem(item: MediaItem, destFile: File, srcFile: File, path: String) {
        try {
            // The new location is written to item.copy(), whose bucketName becomes the destination
            // directory's name, e.g. 'Trips' for '.../Trips/a(1).jpg'.
            val movedItemWithMediaColumn = item.copy()
            movedItemWithMediaColumn.bucketName = destFile.parentFile?.name
            movedItemWithMediaColumn.path2 = path
            movedItemWithMediaColumn.fileName = destFile.name
            movedItemWithMediaColumn.searchText = null
            val contentValues = movedItemWithMediaColumn.toContentValues()
            // Without these keys, the row inserted below gets its id and bucket from the media
            // provider, not from the source row.
            contentValues.remove("_id")
            contentValues.remove("bucket_id")
            contentValues.remove("bucket_display_name")
            contentValues.remove("title")
            // Under scoped storage, the file goes to MediaSaver with the source path and a
            // relative destination path. Nothing is added to movedItems or mediaDao. A null
            // relative path, or an item that is neither an image nor a video, does nothing.
            if (StoragePaths.isScopedStorage) {
                val mediaColumn = ContentValues()
                val destRelativePath =
                    MediaSaver.resolveRelativePath(destFile, "", movedItemWithMediaColumn is ImageItem)
                if (movedItemWithMediaColumn is ImageItem) {
                    mediaColumn.put("datetaken", movedItemWithMediaColumn.timestamp)
                    mediaColumn.put("_display_name", movedItemWithMediaColumn.fileName)
                    mediaColumn.put("title", movedItemWithMediaColumn.title2)
                    if (destRelativePath != null) MediaSaver.insertImage(resolver, item.path2!!, destRelativePath, mediaColumn)
                    return
                }
                if (movedItemWithMediaColumn is VideoItem) {
                    mediaColumn.put("datetaken", movedItemWithMediaColumn.timestamp)
                    mediaColumn.put("_display_name", movedItemWithMediaColumn.fileName)
                    mediaColumn.put("title", movedItemWithMediaColumn.title2)
                    if (destRelativePath != null) MediaSaver.insertVideo(resolver, item.path2!!, destRelativePath, mediaColumn)
                    return
                }
                return
            }
            // From API 30, Files.copy is tried first, and any IOException from it falls back to
            // FileUtils.copyFile; a failure there reaches the outer catch.
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    Files.copy(srcFile.toPath(), destFile.toPath())
                } catch (e: IOException) {
                    FileUtils.copyFile(srcFile, destFile)
                }
            } else {
                FileUtils.copyFile(srcFile, destFile)
            }
            // If insert returns null, the copy is still recorded below, but without a new mediaId
            // or queried bucket.
            val uri = resolver.insert(item.insertUri, contentValues)
            if (uri != null) {
                movedItemWithMediaColumn.mediaId = ContentUris.parseId(uri).toInt()
                var cursor: Cursor? = null
                try {
                    val queryUri = movedItemWithMediaColumn.queryUri
                    if (queryUri != null) {
                        cursor = resolver.query(
                            queryUri,
                            arrayOf("bucket_id", "bucket_display_name"),
                            null, null, null
                        )
                    }
                    // Only the first row is read. A missing column or other error is logged and
                    // leaves the bucket values set above.
                    if (cursor != null && cursor.moveToFirst()) {
                        val bucketId = cursor.getInt(cursor.getColumnIndex("bucket_id"))
                        val bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"))
                        movedItemWithMediaColumn.bucketId = bucketId
                        movedItemWithMediaColumn.bucketName = bucketName
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor?.close()
                }
            }
            // Reached for every non-scoped copy, whether or not the insert and the bucket query
            // succeeded.
            movedItems.add(movedItemWithMediaColumn)
            if (movedItemWithMediaColumn is ImageItem) {
                mediaDao.addImage(movedItemWithMediaColumn)
            } else if (movedItemWithMediaColumn is VideoItem) {
                mediaDao.removeVideo(movedItemWithMediaColumn)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            if (destFile.exists()) {
                FileUtils.deleteQuietly(destFile)
            }
        }
    }
}

/*
 * Moves gallery media items into another album folder, either an existing AlbumItem or a named
 * folder under StoragePaths.image, while keeping MediaStore, the MediaDataSource repository and
 * featured-item records in step. Each public entry point clears the shared movedItems and
 * replacedItems lists, loops over the items with SyncCallback progress reports, and hands each
 * item to a per-item method that picks a free target file name before calling transferFile.
 * transferFile pairs the item with its featured counterpart. Under scoped storage it inserts a new
 * MediaStore row and streams the content into it; otherwise it copies the file on disk and inserts
 * or updates the row directly. Both result lists are instance state shared by every call, so the
 * lists returned by one call are cleared and refilled by the next.
 */
package app.gallery.move

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteConstraintException
import android.os.Build
import android.provider.MediaStore
import app.data.media.MediaDataSource
import app.gallery.data.MediaChangeObserver
import app.gallery.data.SyncCallback
import app.pinyin.MediaSaver
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.Collections
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

class MediaMover2(private val repository: MediaDataSource, private val resolver: ContentResolver) {
    /**
     * Holds the items created at the destination by the current call; the same list object is
     * handed to the caller and is cleared at the start of the next move.
     */
    private val movedItems = ArrayList<MediaItem>()
    /**
     * Holds the original items whose media was moved; every success adds to this list and
     * movedItems together, so position k in each refers to the same move.
     */
    private val replacedItems = ArrayList<MediaItem>()

    /**
     * Moves every item into mAlbumItem's folder and returns the pair [replacedItems, movedItems].
     * The first exception from any item stops the loop, so later items stay where they are, while
     * onComplete still fires from the finally block. An empty input skips the callback entirely
     * and returns two empty lists.
     */
    fun moveItemsToAlbum(
        mUpdatedMediaItems: MutableList<MediaItem>,
        mAlbumItem: AlbumItem,
        callback: SyncCallback?
    ): List<List<MediaItem>> {
        movedItems.clear()
        replacedItems.clear()
        if (mUpdatedMediaItems.isNotEmpty()) {
            // Outside scoped storage selfChange is raised for the whole batch and lowered
            // afterwards; under scoped storage it is set to false here.
            MediaChangeObserver.selfChange = !StoragePaths.isScopedStorage
            if (StoragePaths.isScopedStorage) {
                // Reverses the caller's list in place, so onProgress indices count positions in
                // the reversed order.
                Collections.reverse(mUpdatedMediaItems)
            }
            val size: Int = mUpdatedMediaItems.size
            // onTotal receives the full count even if a later item stops the loop early.
            callback?.onTotal(size)
            try {
                for (i in 0 until size) {
                    try {
                        val item = mUpdatedMediaItems[i]
                        moveItemToAlbum(item, mAlbumItem)
                        // Progress is reported only once the item finished without throwing; in
                        // the file-copy path transferFile handles IOException itself, so other
                        // exceptions are what reach this catch.
                        callback?.onProgress(i)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        break
                    }
                }
            } finally {
                callback?.onComplete()
            }
        }
        // Runs even for an empty list, so selfChange ends false outside scoped storage.
        if (!StoragePaths.isScopedStorage) {
            MediaChangeObserver.selfChange = false
        }
        return listOf(replacedItems, movedItems)
    }

    private fun moveItemToAlbum(item: MediaItem, albumItem: AlbumItem) {
        // An item already in the target bucket is recorded as both moved and replaced, with no
        // file or MediaStore work.
        if (albumItem.bucketId == item.bucketId) {
            movedItems.add(item)
            replacedItems.add(item)
            return
        }

        // For example, albumPath /sdcard/DCIM/Trips and IMG_1.jpg give
        // /sdcard/DCIM/Trips/IMG_1.jpg.
        var targetFilePath = "${albumItem.albumPath}${File.separator}${item.fileName}"
        var targetFile = File(targetFilePath)
        // Append a counter to the base name until the file name is free
        if (targetFile.exists()) {
            // With IMG_1.jpg taken, the loop tries IMG_1(1).jpg, then IMG_1(2).jpg, and keeps the
            // first name that no existing file uses.
            var i = 1
            val filename = item.fileName
            do {
                targetFilePath = "${albumItem.albumPath}${File.separator}${
                    FilenameUtils.getBaseName(filename)
                }(${i}).${FilenameUtils.getExtension(filename)}"
                targetFile = File(targetFilePath)
                i++
            } while (targetFile.exists())
        }
        // transferFile lives in the companion and receives this instance to reach the repository,
        // the resolver and the result lists.
        transferFile(this, targetFile, item, targetFilePath)
    }

    /**
     * Follows the same flow as moveItemsToAlbum, but the destination is a folder name; here
     * selfChange is reset only when the list was non-empty.
     */
    fun moveItemsToAlbumName(
        mUpdatedMediaItems: MutableList<MediaItem>,
        mAlbumName: String,
        callback: SyncCallback?
    ): List<List<MediaItem>> {
        movedItems.clear()
        replacedItems.clear()
        if (mUpdatedMediaItems.isNotEmpty()) {
            MediaChangeObserver.selfChange = !StoragePaths.isScopedStorage
            if (StoragePaths.isScopedStorage) {
                Collections.reverse(mUpdatedMediaItems)
            }
            val size: Int = mUpdatedMediaItems.size
            callback?.onTotal(size)
            try {
                for (i in 0 until size) {
                    try {
                        val item = mUpdatedMediaItems[i]
                        moveItemToAlbumName(item, mAlbumName)
                        callback?.onProgress(i)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        break
                    }
                }
            } finally {
                callback?.onComplete()
            }
            if (!StoragePaths.isScopedStorage) {
                MediaChangeObserver.selfChange = false
            }
        }
        return listOf(replacedItems, movedItems)
    }

    private fun moveItemToAlbumName(item: MediaItem, albumName: String) {
        // No bucket check is made, so an item already in this folder still goes through
        // transferFile and gets a counter-suffixed name.
        var targetFilePath =
            "${StoragePaths.image}${File.separator}${albumName}${File.separator}${item.fileName}"
        var targetFile = File(targetFilePath)
        // Append a counter to the base name until the file name is free
        if (targetFile.exists()) {
            var i = 1
            val filename = item.fileName
            do {
                targetFilePath =
                    "${StoragePaths.image}${File.separator}${albumName}${File.separator}${
                        FilenameUtils.getBaseName(filename)
                    }(${i}).${FilenameUtils.getExtension(filename)}"
                targetFile = File(targetFilePath)
                i++
            } while (targetFile.exists())
        }
        transferFile(this, targetFile, item, targetFilePath)
    }

    companion object {
        /**
         * Moves one item to targetFile and records the outcome in mover's lists. Nothing is
         * recorded when the item has no path2, when there is no regular counterpart, or when any
         * scoped-storage step yields null or false.
         */
        private fun transferFile(
            mover: MediaMover2,
            targetFile: File,
            item: MediaItem,
            targetFilePath: String
        ) {
            val srcFilePath = item.path2 ?: return
            val srcFile = File(srcFilePath)
            val src: MediaItem?
            val dst: MediaItem?
            if (item is FeaturedImageItem) {
                src = item
                dst = mover.repository.getImage(item.mediaId)
            } else if (item is FeaturedVideoItem) {
                src = item
                dst = mover.repository.getVideo(item.mediaId)
            } else {
                dst = item
                src = when (item) {
                    is ImageItem -> {
                        mover.repository.getFeaturedImage(item.mediaId)
                    }

                    is VideoItem -> {
                        mover.repository.getFeaturedVideo(item.mediaId)
                    }

                    else -> {
                        null
                    }
                }
            }
            // Without a regular item there is nothing to move.
            dst ?: return
            // The copy takes the new folder name, file name and path, while dst keeps the original
            // values used for deletion and for replacedItems.
            val newMedia = dst.copy()
            val targetFileParentFile = targetFile.parentFile
            newMedia.bucketName = targetFileParentFile?.name
            newMedia.fileName = targetFile.name
            newMedia.path2 = targetFilePath
            val contentValues = newMedia.toContentValues()
            // _id and bucket_id are dropped so MediaStore assigns fresh values for the new row.
            contentValues.remove("_id")
            contentValues.remove("bucket_id")
            // Under scoped storage the file is not touched directly: a new row is created under
            // the target's relative path and filled from the existing content.
            if (StoragePaths.isScopedStorage) {
                // Insert a new MediaStore entry and copy the content into it
                val values = ContentValues()
                val isImage = newMedia is ImageItem
                // A null relative path leaves the item unmoved and unrecorded.
                val relativePath = MediaSaver.resolveRelativePath(targetFile, "", isImage)
                if (isImage) {
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, newMedia.timestamp)
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, newMedia.fileName)
                    values.put(MediaStore.Images.ImageColumns.TITLE, newMedia.title2)
                    if (relativePath != null) {
                        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath)
                        // The insert returns the URI of the new row, which copyStream then fills
                        // from the source stream.
                        val pendingUri = mover.resolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                        if (pendingUri != null) {
                            // Reads the existing media through newMedia's content URI; use closes
                            // the stream when the block ends.
                            mover.resolver.openInputStream(newMedia.contentUri).use { inputStream ->
                                if (MediaSaver.copyStream(mover.resolver, pendingUri, inputStream)) {
                                    // The new row is read back with the image projection, so the
                                    // repository entry is built from what MediaStore stored.
                                    val cursor = mover.resolver.query(
                                        pendingUri,
                                        ImageItem.PROJECTION,
                                        null,
                                        null,
                                        null
                                    )
                                    if (cursor != null && cursor.moveToFirst()) {
                                        // The old repository entry is deleted before the new one
                                        // is added. The old MediaStore row is deleted only after
                                        // both steps.
                                        mover.repository.updateImage(dst as ImageItem)
                                        // Builds the item from the current cursor row; a null
                                        // result records nothing for this item.
                                        val insertedImageItem = ImageItem.CREATOR.fromCursor(cursor, false)
                                        if (insertedImageItem != null) {
                                            // Favorite, location and search fields are taken from
                                            // newMedia rather than from the cursor row.
                                            insertedImageItem.isFavorite = newMedia.isFavorite
                                            insertedImageItem.countryName = newMedia.countryName
                                            insertedImageItem.adminArea = newMedia.adminArea
                                            insertedImageItem.locality = newMedia.locality
                                            insertedImageItem.thoroughfare = newMedia.thoroughfare
                                            insertedImageItem.address = newMedia.address
                                            insertedImageItem.searchText = newMedia.searchText
                                            mover.repository.addImage(insertedImageItem)
                                            mover.resolver.delete(dst.contentUri, null)
                                            mover.movedItems.add(insertedImageItem)
                                            mover.replacedItems.add(dst)
                                            // The featured record is removed, then saved again
                                            // around the new item only when its imageKey equals
                                            // the new item's key.
                                            if (src != null && src is FeaturedImageItem) {
                                                mover.repository.removeFeaturedImage(src)
                                                val featuredImageKey = src.imageKey
                                                if (featuredImageKey == insertedImageItem.key) {
                                                    val featuredImageItem = FeaturedImageItem(insertedImageItem)
                                                    featuredImageItem.imageKey = featuredImageKey
                                                    mover.repository.updateFeaturedImage(featuredImageItem)
                                                }
                                            }
                                        }
                                    }
                                    cursor?.close()
                                }
                            }
                        }
                    }
                } else if (newMedia is VideoItem) {
                    // This branch mirrors the image branch, using the video columns and
                    // projection.
                    values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, newMedia.timestamp)
                    values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, newMedia.fileName)
                    values.put(MediaStore.Video.VideoColumns.TITLE, newMedia.title2)
                    if (relativePath != null) {
                        values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relativePath)
                        val pendingUri = mover.resolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                        if (pendingUri != null) {
                            mover.resolver.openInputStream(newMedia.contentUri).use { inputStream ->
                                if (MediaSaver.copyStream(mover.resolver, pendingUri, inputStream)) {
                                    val cursor = mover.resolver.query(
                                        pendingUri,
                                        VideoItem.PROJECTION,
                                        null,
                                        null,
                                        null
                                    )
                                    // On a fresh cursor moveToNext lands on the first row, just as
                                    // moveToFirst does in the image branch.
                                    if (cursor != null && cursor.moveToNext()) {
                                        val insertedVideoItem = VideoItem.CREATOR.fromCursor(cursor, false)
                                        if (insertedVideoItem != null) {
                                            insertedVideoItem.isFavorite = newMedia.isFavorite
                                            insertedVideoItem.countryName = newMedia.countryName
                                            insertedVideoItem.adminArea = newMedia.adminArea
                                            insertedVideoItem.locality = newMedia.locality
                                            insertedVideoItem.thoroughfare = newMedia.thoroughfare
                                            insertedVideoItem.address = newMedia.address
                                            insertedVideoItem.searchText = newMedia.searchText
                                            mover.repository.updateVideo(dst as VideoItem)
                                            mover.repository.removeVideo(insertedVideoItem)
                                            mover.resolver.delete(dst.contentUri, null)
                                            mover.movedItems.add(insertedVideoItem)
                                            mover.replacedItems.add(dst)
                                            if (src != null && src is FeaturedVideoItem) {
                                                mover.repository.addFeaturedVideo(src)
                                                val featuredVideoKey = src.videoKey
                                                if (featuredVideoKey == insertedVideoItem.key) {
                                                    val featuredVideoItem = FeaturedVideoItem(insertedVideoItem)
                                                    featuredVideoItem.videoKey = featuredVideoKey
                                                    mover.repository.removeFeaturedVideo(featuredVideoItem)
                                                }
                                            }
                                        }
                                    }
                                    cursor?.close()
                                }
                            }
                        }
                    }
                }
            } else {
                // Legacy storage copies the file on disk, registers it with MediaStore, then drops
                // the old row and file.
                try {
                    // From Android R, Files.copy is tried first and any IOException falls back to
                    // FileUtils.copyFile; Files.copy without options refuses to overwrite, so an
                    // existing target raises FileAlreadyExistsException.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            Files.copy(srcFile.toPath(), targetFile.toPath())
                        } catch (e1: IOException) {
                            FileUtils.copyFile(srcFile, targetFile)
                        }
                    } else {
                        FileUtils.copyFile(srcFile, targetFile)
                    }
                    // The insert uses the trimmed contentValues; a null URI means no new row was
                    // created, and the existing row is updated instead.
                    val insertUri = mover.resolver.insert(newMedia.insertUri, contentValues)
                    if (insertUri != null) {
                        // The new id is parsed from the last path segment of the returned URI and
                        // stored in newMedia before the bucket query.
                        val mediaId = ContentUris.parseId(insertUri).toInt()
                        newMedia.mediaId = mediaId
                        val queryCursor = mover.resolver.query(
                            newMedia.queryUri!!,
                            arrayOf(
                                MediaStore.MediaColumns.BUCKET_ID,
                            ), null, null, null
                        )
                        // Because bucket_id was stripped from the values, the id MediaStore
                        // assigned is read back; with no row, the copied bucketId remains.
                        if (queryCursor?.moveToFirst() == true) {
                            newMedia.bucketId =
                                queryCursor.getInt(queryCursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                        }
                        queryCursor?.close()
                        // Branches on whether the inserted row received an id different from the
                        // original's.
                        if (mediaId != dst.mediaId) {
                            if (dst is ImageItem) {
                                mover.repository.updateImage(dst)
                                mover.repository.addImage(newMedia as ImageItem)
                            } else if (dst is VideoItem) {
                                mover.repository.updateVideo(dst)
                                mover.repository.removeVideo(newMedia as VideoItem)
                            }
                        } else {
                            if (dst is ImageItem) {
                                mover.repository.removeImage(newMedia as ImageItem)
                            } else if (dst is VideoItem) {
                                mover.repository.addVideo(newMedia as VideoItem)
                            }
                        }
                        mover.movedItems.add(newMedia)
                        mover.replacedItems.add(dst)
                        // The old row is deleted through dst's query URI; the source file is
                        // removed only if it still exists, and deleteQuietly ignores failures.
                        mover.resolver.delete(dst.queryUri!!, null, null)
                        if (srcFile.exists()) {
                            FileUtils.deleteQuietly(srcFile)
                        }
                    } else {
                        try {
                            // Rewrites the row at newMedia's query URI with the new name and path;
                            // a SQLiteConstraintException is logged, and the item is not recorded.
                            mover.resolver.update(newMedia.queryUri!!, contentValues, null, null)
                            val queryCursor = mover.resolver.query(
                                newMedia.queryUri!!,
                                arrayOf(
                                    MediaStore.MediaColumns.BUCKET_ID
                                ),
                                null,
                                null,
                                null
                            )
                            if (queryCursor?.moveToFirst() == true) {
                                newMedia.bucketId =
                                    queryCursor.getInt(queryCursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                            }
                            queryCursor?.close()
                            if (dst is ImageItem) {
                                mover.repository.removeImage(newMedia as ImageItem)
                            } else if (dst is VideoItem) {
                                mover.repository.addVideo(newMedia as VideoItem)
                            }
                            mover.movedItems.add(newMedia)
                            mover.replacedItems.add(dst)
                        } catch (e1: SQLiteConstraintException) {
                            e1.printStackTrace()
                        }
                    }
                    // For a featured image, the old record is replaced by one built from newMedia
                    // that keeps the old imageKey.
                    if (src != null) {
                        if (src is FeaturedImageItem) {
                            val featuredImageKey = src.imageKey
                            val featuredImageItem = FeaturedImageItem(newMedia as ImageItem)
                            featuredImageItem.imageKey = featuredImageKey
                            mover.repository.removeFeaturedImage(src)
                            mover.repository.updateFeaturedImage(featuredImageItem)
                        } else if (src is FeaturedVideoItem) {
                            val featuredVideoKey = src.videoKey
                            val featuredVideoItem = FeaturedVideoItem(newMedia as VideoItem)
                            featuredVideoItem.videoKey = featuredVideoKey
                            mover.repository.addFeaturedVideo(src)
                            mover.repository.removeFeaturedVideo(featuredVideoItem)
                        }
                    }
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    if (targetFile.exists()) {
                        FileUtils.deleteQuietly(targetFile)
                    }
                }
            }
        }
    }
}

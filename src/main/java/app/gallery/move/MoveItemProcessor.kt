/*
 * Moves each media item of a batch into a sibling folder named mAlbumName. The file is copied and
 * the original deleted, then a new MediaStore row is inserted, or the item's existing row is
 * updated when insert returns null. The bucket id is then read back from the provider. Moved
 * copies and their originals collect in two lists that finish hands to the sink's memory cache.
 * Items that fail with an IOException are left out of both lists.
 */
package app.gallery.move

import android.content.ContentResolver
import android.content.ContentUris
import app.data.media.MediaDataSource
import app.gallery.data.DataSyncListener
import app.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.io.File
import java.io.IOException
import org.apache.commons.io.FileUtils

//通过读写文件及移动媒体库的方式工作
class MoveItemProcessor(
    val mAlbumItem: AlbumItem,
    val mAlbumName: String,
    val mContentResolver: ContentResolver,
    val mediaSink: DataSyncListener,
    mUpdatedMediaItems: List<MediaItem>,
    val mAppMediaDao: MediaDataSource,
    callback: SyncCallback?
) : MediaBatchTask(mUpdatedMediaItems, callback) {

    /**
     * Filled together for each successful move, so the same index in both lists refers to the same
     * item.
     */
    val movedItems = ArrayList<MediaItem>()
    val originalItems = ArrayList<MediaItem>()

    /**
     * Each callback fires only when its list is non-empty; originals are removed from the memory
     * cache and the new copies added to it.
     */
    override fun finish() {
        if (originalItems.size > 0) {
            mediaSink.removeFromMemoryCache(originalItems)
        }

        if (movedItems.size > 0) {
            mediaSink.addToMemoryCache(movedItems)
        }
    }

    override fun processItem(mediaItem: MediaItem) {
        // An item is skipped silently if the album path is missing, both folder names are missing,
        // or the item's path is missing.
        val fileName = mAlbumItem.albumPath ?: return
        val oldFolderName = mAlbumItem.albumName ?: mediaItem.bucketName ?: return
        // Replaces the trailing old folder name with the new one and assumes albumPath ends with
        // it: /sdcard/DCIM/Old with old name Old and new name New gives /sdcard/DCIM/New.
        val newFileName = StringBuilder(fileName).replace(fileName.length - oldFolderName.length, fileName.length, mAlbumName).toString()
        val path = mediaItem.path2 ?: return
        val originalFile = File(path)
        val destinationFilePath = "$newFileName${File.separator}${mediaItem.fileName}"
        val destinationFile = File(destinationFilePath)
        try {
            // The copy comes before the delete, so the file always exists in at least one place.
            // deleteQuietly ignores a failed delete, which leaves the original in place.
            FileUtils.copyFile(originalFile, destinationFile)
            FileUtils.deleteQuietly(originalFile)
            val newMediaItem = mediaItem.copy()
            newMediaItem.bucketName = mAlbumName
            newMediaItem.path2 = destinationFilePath
            val contentValues = newMediaItem.toContentValues()
            // Dropping _id and bucket_id leaves the provider to assign a fresh row id and bucket.
            contentValues.remove("_id")
            contentValues.remove("bucket_id")
            // A null Uri means no row was inserted. In that case the else branch writes the same
            // values onto the item's existing row through queryUri.
            val newUri = mContentResolver.insert(newMediaItem.insertUri, contentValues)
            if (newUri != null) {
                val i = ContentUris.parseId(newUri).toInt()
                newMediaItem.mediaId = i

                // bucket_id is read back because it was removed from the inserted values, so only
                // the provider holds it now.
                val query = mContentResolver.query(
                    newUri,
                    arrayOf("bucket_id"),
                    null,
                    null,
                    null
                )

                query?.use {
                    if (it.moveToFirst()) {
                        newMediaItem.bucketId = it.getInt(it.getColumnIndex("bucket_id"))
                    }
                }

                if (i != mediaItem.mediaId) {
                    if (mediaItem is ImageItem) {
                        mAppMediaDao.updateImage(mediaItem)
                        mAppMediaDao.addImage(newMediaItem as ImageItem)
                    } else if (mediaItem is VideoItem) {
                        mAppMediaDao.updateVideo(mediaItem)
                        mAppMediaDao.removeVideo(newMediaItem as VideoItem)
                    }
                } else {
                    if (mediaItem is ImageItem) {
                        mAppMediaDao.removeImage(newMediaItem as ImageItem)
                    } else if (mediaItem is VideoItem) {
                        mAppMediaDao.addVideo(newMediaItem as VideoItem)
                    }
                }
                // Reloads the original item's fields from the resolver after its file has been
                // moved.
                mediaItem.updateFromResolver(mContentResolver)
            } else {
                mContentResolver.update(
                    newMediaItem.queryUri,
                    contentValues,
                    null,
                    null
                )

                val query = mContentResolver.query(
                    newMediaItem.queryUri,
                    arrayOf("bucket_id"),
                    null,
                    null,
                    null
                )

                query?.use {
                    if (it.moveToFirst()) {
                        newMediaItem.bucketId = it.getInt(it.getColumnIndex("bucket_id"))
                    }
                }

                if (mediaItem is ImageItem) {
                    mAppMediaDao.removeImage(newMediaItem as ImageItem)
                } else if (mediaItem is VideoItem) {
                    mAppMediaDao.addVideo(newMediaItem as VideoItem)
                }
            }
            // Items are recorded only after the provider and DAO steps complete, so finish sees
            // only fully moved items.
            movedItems.add(newMediaItem)
            originalItems.add(mediaItem)
        } catch (e: IOException) {
            if (destinationFile.exists()) {
                FileUtils.deleteQuietly(destinationFile)
            }
        }
    }
}

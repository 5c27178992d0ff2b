/*
 * Renames one media item in MediaStore, on disk and in the app's media DAO, keeping a plain item
 * and its featured counterpart in step. The provider row is updated first and the file renamed
 * second. Outside scoped storage, a failed file rename rolls the row back. The returned copy
 * carries the new name and path. Null covers a missing item, an unchanged row, a rolled-back
 * rename or any caught exception.
 */
package app.gallery.move

import android.content.ContentResolver
import android.content.ContentValues
import android.util.Log
import app.data.media.MediaDataSource
import app.gallery.data.MediaChangeObserver
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.io.File

class RenameItemProcessor(
    private val mediaDao: MediaDataSource,
    private val contentResolver: ContentResolver
) {
     fun renameItem(
        mediaItem: MediaItem,
        newName: String,
        newPath: String
    ): MediaItem? {
        // mediaItem1 ends up as the plain image or video item and mediaItem2 as its featured
        // counterpart, whichever of the two was passed in.
        var mediaItem1: MediaItem? = null
        var mediaItem2: MediaItem?

        if (mediaItem is FeaturedImageItem) {
            // Given a featured item, the plain one is looked up by the same mediaId. If none is
            // found, the rename stops and returns null.
            mediaItem1 = mediaDao.getImage(mediaItem.mediaId)
            mediaItem2 = mediaItem

        } else if (mediaItem is FeaturedVideoItem) {
            mediaItem1 = mediaDao.getVideo(mediaItem.mediaId)
            mediaItem2 = mediaItem

        } else {
            // Given a plain item, its featured counterpart may not exist. A null here only skips
            // the featured update.
            mediaItem2 = if (mediaItem is ImageItem) {
                mediaDao.getFeaturedImage(mediaItem.mediaId)

            } else if (mediaItem is VideoItem) {
                mediaDao.getFeaturedVideo(mediaItem.mediaId)

            } else {
                null
            }
            mediaItem1 = mediaItem
        }

        if (mediaItem1 == null) {
            return null
        }

        val path = mediaItem1.path2 ?: return null
        val oldFile = File(path)
        val newFile = File(newPath)
        // Edits go to a copy, so mediaItem1 keeps the old file name needed for the rollback.
        val copy = mediaItem1.copy()

        copy.path2 = newPath
        copy.fileName = newName

        val contentValues = ContentValues()
        if (copy is ImageItem) {
            contentValues.put("_display_name", newName)
        } else {
            contentValues.put("_display_name", newName)
        }

        // _data, the file path column, is written only when not in scoped storage.
        if (!StoragePaths.isScopedStorage) {
            if (copy is ImageItem) {
                contentValues.put("_data", newPath)
            } else {
                contentValues.put("_data", newPath)
            }
        }

        var result: MediaItem? = null
        try {
            // selfChange is raised around the provider writes and cleared after the try, whether
            // the update succeeds, changes nothing or throws an Exception.
            MediaChangeObserver.selfChange = true
            // If no rows are updated, result stays null and the file is not touched.
            if (contentResolver.update(
                    copy.queryUri,
                    contentValues,
                    null,
                    null
                ) > 0
            ) {
                // Under scoped storage the branch below runs even if renameTo failed, so only the
                // provider update decides success there.
                if (!oldFile.renameTo(newFile) && !StoragePaths.isScopedStorage) {
                    // Outside scoped storage a failed file rename puts the provider row back.
                    contentValues.put("_display_name", mediaItem1.fileName)
                    contentValues.put("_data", path)
                    contentResolver.update(copy.queryUri, contentValues, null, null)
                } else {
                    if (mediaItem is ImageItem) {
                        mediaDao.removeImage(copy as ImageItem)
                    } else if (mediaItem is VideoItem) {
                        mediaDao.addVideo(copy as VideoItem)
                    }

                    // The featured counterpart takes the new path and name and is saved back
                    // through the DAO.
                    if (mediaItem2 != null) {
                        mediaItem2.path2 = copy.path2
                        mediaItem2.fileName = copy.fileName
                        if (mediaItem2 is FeaturedImageItem) {
                            mediaDao.addFeaturedImage((mediaItem2 as FeaturedImageItem?)!!)
                        } else if (mediaItem2 is FeaturedVideoItem) {
                            mediaDao.updateFeaturedVideo((mediaItem2 as FeaturedVideoItem?)!!)
                        }
                    }
                    result = copy
                }
            }

        } catch (e: Exception) {
            // The exception is logged and swallowed. Earlier provider or file changes are not
            // undone, and null is returned.
            Log.i("RenameItemProcessor", "renameItem " + e.message)
        }
        MediaChangeObserver.selfChange = false

        return result
    }
}

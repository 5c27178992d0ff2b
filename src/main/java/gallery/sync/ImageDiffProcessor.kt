package gallery.sync

import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.ImageItem

/**
 * Writes the media store's images to the database: an image it lacks is inserted, one whose
 * media store or date fields changed is written back.
 */
class ImageDiffProcessor(private val mediaDao: MediaDataSource) {

    /** Returns the images that were inserted. */
    fun fillImageSizes(images: List<ImageItem>): List<ImageItem> {
        val stored = mediaDao.getAllImages().associateBy { it.mediaId }
        val inserted = ArrayList<ImageItem>()
        val changed = ArrayList<ImageItem>()
        for (item in images) {
            val row = stored[item.mediaId]
            if (row == null) {
                mediaDao.addImage(item)
                inserted.add(item)
            } else if (!item.isSameContent(row) || item.path2 != row.path2 || item.timestamp != row.timestamp ||
                item.size != row.size || item.width != row.width || item.height != row.height) {
                changed.add(item)
            }
        }
        if (changed.isNotEmpty()) {
            mediaDao.updateImages(changed)
        }
        return inserted
    }
}

package gallery.sync

import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.File

/**
 * Finds the database's images whose file is gone (the private copy or the recycle-bin copy for
 * items kept there) and deletes their rows.
 */
class MissingFileProcessor(private val mediaDao: MediaDataSource) {

    /** Adds the deleted images to [missing] and returns it. */
    fun collectMissingItems(missing: ArrayList<ImageItem>): List<ImageItem> {
        mediaDao.getImageList().filterTo(missing) { !it.fileExists() }
        if (missing.isNotEmpty()) {
            mediaDao.replaceImages(missing)
        }
        return missing
    }
}

/** Whether the file that holds this item now exists. */
internal fun MediaItem.fileExists(): Boolean {
    val path = when {
        isRecycled -> recyclePath
        isCopied -> copiedPath
        else -> path2
    }
    return path != null && File(path).exists()
}

package video

import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.VideoItem
import gallery.sync.fileExists

/**
 * Finds the database's videos whose file is gone (the private copy or the recycle-bin copy for
 * items kept there) and deletes their rows.
 */
class DeletedVideoProcessor(private val mediaDao: MediaDataSource) {

    /** Adds the deleted videos to [missing] and returns it. */
    fun collectMissingItems(missing: ArrayList<VideoItem>): List<VideoItem> {
        mediaDao.getAllVideos().filterTo(missing) { !it.fileExists() }
        if (missing.isNotEmpty()) {
            mediaDao.removeVideos(missing)
        }
        return missing
    }
}

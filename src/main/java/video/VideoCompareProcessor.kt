package video

import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Writes the media store's videos to the database: a video it lacks is inserted, one whose
 * media store or date fields changed is written back.
 */
class VideoCompareProcessor(private val mediaDao: MediaDataSource) {

    /** Returns the videos that were inserted. */
    fun fillMetadata(videos: List<VideoItem>): List<VideoItem> {
        val stored = mediaDao.getAllVideos().associateBy { it.mediaId }
        val inserted = ArrayList<VideoItem>()
        val changed = ArrayList<VideoItem>()
        for (item in videos) {
            val row = stored[item.mediaId]
            if (row == null) {
                mediaDao.removeVideo(item)
                inserted.add(item)
            } else if (!item.isSameContent(row) || item.path2 != row.path2 || item.timestamp != row.timestamp ||
                item.size != row.size || item.duration != row.duration) {
                changed.add(item)
            }
        }
        if (changed.isNotEmpty()) {
            mediaDao.insertVideos(changed)
        }
        return inserted
    }
}

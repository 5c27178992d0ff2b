package video

import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.VideoItem
import gallery.sync.takeStoredFields
import loader.MediaItemProcessor

/**
 * Gives the videos read from the media store the fields that only the database keeps, then
 * releases the date fillers, which wait for it.
 */
class VideoMediaStoreProcessor(private val mediaDao: MediaDataSource) {
    internal val fillers = ArrayList<MediaItemProcessor<VideoItem>>()
    /** Set when the language changed: the stored date texts are not taken, the fillers write new ones. */
    var forceUpdate = false

    fun scanVideos(videos: List<VideoItem>) {
        try {
            val stored = mediaDao.getAllVideos().associateBy { it.mediaId }
            for (item in videos) {
                stored[item.mediaId]?.let { item.takeStoredFields(it, !forceUpdate) }
            }
        } finally {
            forceUpdate = false
            fillers.forEach { it.ready = false }
        }
    }
}

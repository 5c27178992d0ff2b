package app.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Receives separate notifications for updated, restored, deleted and cleared media.
 */
interface DataSyncListener {
    fun onImagesUpdated(images: List<MediaItem>)
    fun onVideosUpdated(videos: List<VideoItem>)
    fun onDataCleared()
    fun onImagesRestored(images: List<MediaItem>)
    fun onImagesDeleted(items: List<MediaItem>)
}

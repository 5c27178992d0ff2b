package app.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Keeps the in-memory media lists in step with the database: items removed, added or changed,
 * videos whose addresses are to be decoded, and a full reload.
 */
interface DataSyncListener {
    fun removeFromMemoryCache(mediaItems: List<MediaItem>)
    fun decodeVideoAddress(videoList: List<VideoItem>)
    fun onReloadAll()
    fun addToMemoryCache(mediaItems: List<MediaItem>)
    fun updateMemoryCache(mediaList: List<MediaItem>)
}

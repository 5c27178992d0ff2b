package app.gallery.listener

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Lifecycle, playback, progress and range callbacks for one gallery screen.
 */
interface GalleryActionHandler {
    fun onStart()
    fun onStop()
    fun onDestroy()
    fun isPlaying(): Boolean
    fun onMediaAdded(item: MediaItem)
    fun isReady(): Boolean
    fun isBusy(): Boolean
    fun onProgress(current: Long, total: Long)
    fun onRangeChanged(start: Int, end: Int)
    fun getCount(): Int
    fun onRefresh()
    fun onClear()
}

package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Receives the media items loaded for a click, with the click's type.
 */
interface MediaItemsClickListener {
    fun onMediaItemsClick(mediaItems: List<MediaItem>, clickType: Int)
}

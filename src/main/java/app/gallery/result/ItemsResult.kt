package app.gallery.result

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One loaded media list: [displayList] is what the grid shows (it may hold header and ad rows),
 * [mediaItems] the plain media behind it. The counts are filled in by the view model.
 */
open class ItemsResult<T>(
    val displayList: List<T> = emptyList(),
    val mediaItems: List<MediaItem> = emptyList(),
    val type: Int = 0
) {
    var imageCount = 0
    var videoCount = 0
}

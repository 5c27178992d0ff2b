/*
 * Holds a position, a minimum video duration with its text, and an optional MediaItem.
 */
package model.selected

import com.fenvaro.photos.gallery.data.bean.MediaItem

data class SelectedItem(
    val position: Int,
    val minVideoDuration: Long,
    val videoTimeStr: String
) {
    /**
     * Declared in the body, so the data class's equals, hashCode and copy ignore it.
     */
    var mediaItem: MediaItem? = null

}

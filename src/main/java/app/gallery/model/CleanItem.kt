/*
 * Data holder that groups MediaItem entries with imageSize and videoSize integers, a total byte
 * size and a size string whose unit defaults to MB.
 */
package app.gallery.model

import com.fenvaro.photos.gallery.data.bean.MediaItem

data class CleanItem(
    val mId: Int = 1,
    var imageSize: Int = 0,
    var videoSize: Int = 0,
    var totalFileSize: Long = 0,
    val mediaList: ArrayList<MediaItem> = ArrayList(),
    var fileSizeStr: String = "",
    var unit: String = "MB",
)

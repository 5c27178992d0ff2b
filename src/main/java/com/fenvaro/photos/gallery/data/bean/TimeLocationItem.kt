package com.fenvaro.photos.gallery.data.bean

/**
 * One place or time group of the search screen: its title, where its media came from, the cover
 * and the media in it with their counts. sourceType 0 groups the in-memory lists, 1 groups DAO
 * rows by location.
 */
class TimeLocationItem(
    @JvmField var title: String?,
    type: Int = 0,
    var cover: MediaItem? = null
) {
    var sourceType: Int = type

    @JvmField
    val mediaItems: MutableList<MediaItem> = ArrayList()
    var count: Int = 0
    var imageCount: Int = 0
    var videoCount: Int = 0
    var orientationSum: Long = 0

    @JvmField
    var time: Long = 0L

    @JvmField
    var location: String? = null
}

/*
 * An album entry built through AlbumItem with a fixed 5 and the text "null", whose merged media
 * list is replaced as a whole.
 */
package com.fenvaro.photos.gallery.data.bean

import java.util.concurrent.atomic.AtomicInteger

class OtherAlbumItem : AlbumItem {
    var otherCount: Int = 0
    val mergedItems: ArrayList<MediaItem> = ArrayList<MediaItem>()
    var nameBuffer: StringBuffer = StringBuffer()

    constructor() : super()

    constructor(name: String?, sameBucketCount: AtomicInteger, totalCount: AtomicInteger) : super(
        5,
        name,
        "null" ,
        sameBucketCount,
        totalCount
    )

    /**
     * Clears first, so the list ends up equal to the argument while staying the same object.
     */
    fun replaceItems(list: List<MediaItem>) {
        mergedItems.clear()
        mergedItems.addAll(list)
    }

}

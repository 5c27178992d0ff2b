package app.gallery.grouping

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Collections

class MediaGrouper(mImageItems: List<ImageItem>, mVideoItems: List<VideoItem>) {
    val mediaItems = ArrayList<MediaItem>()
    
    init {
        mediaItems.addAll(mImageItems)
        mediaItems.addAll(mVideoItems)
        // Images and videos are merged and sorted once, so every group's mediaList and first item
        // follow SORT_COMPARATOR order.
        Collections.sort(mediaItems, MediaItem.COMPARATOR)
    }
    
    fun groupByTimeLocation(): List<TimeLocationItem> {
        val groups = ArrayList<TimeLocationItem>()
        val locationMap = HashMap<String, TimeLocationItem>()
        // Items with a null path (the year text) are skipped. The rest are grouped by that string,
        // and the groups keep the order in which each key first appears.
        mediaItems.forEach { media ->
            val locationId = media.path ?: return@forEach
            var group = locationMap[locationId]
            if (group == null) {
                // The first item seen becomes the group's cover. The count starts at 0 and is
                // raised below, so this item is counted too.
                group = TimeLocationItem(locationId, 0, media)
                groups.add(group)
                locationMap[locationId] = group
            }
            group.mediaItems.add(media)
            group.count++
            when (media) {
                is ImageItem -> group.imageCount++
                is VideoItem -> group.videoCount++
            }
            group.orientationSum += media.orientation
        }
        return groups
    }
}

/*
 * Groups every image and video by its locality into TimeLocationItem albums. Media are merged,
 * sorted with MediaItem.COMPARATOR and walked once: a HashMap finds the group for a locality,
 * while the result list keeps groups in the order their first item appears. Items with no locality
 * are left out.
 */
package gallery.geo

import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem

/**
 * 时间位置分组处理器
 * 负责按地理位置对媒体项目进行分组
 */
class TimeLocationGrouper(
    val mAppMediaDao: MediaDataSource
) {
    
    /**
     * 按时间和位置分组
     */
    fun groupByLocation(): List<TimeLocationItem> {
        val allImages = mAppMediaDao.getAllImages()
        val allVideos = mAppMediaDao.getAllVideos()
        
        val mediaList = mutableListOf<com.fenvaro.photos.gallery.data.bean.MediaItem>()
        mediaList.addAll(allImages)
        mediaList.addAll(allVideos)
        // The sort decides group order and cover, since each group's cover is the first item with
        // that locality in comparator order.
        mediaList.sortWith(com.fenvaro.photos.gallery.data.bean.MediaItem.COMPARATOR)
        
        val locationMap = HashMap<String, TimeLocationItem>()
        val result = mutableListOf<TimeLocationItem>()
        
        for (item in mediaList) {
            val label = item.locality
            if (label == null) continue
            
            var location = locationMap[label]
            if (location == null) {
                location = TimeLocationItem(label, type = 1, cover = item)
                result.add(location)
                locationMap[label] = location
            }
            
            location.mediaItems.add(item)
            // count includes every item, while imageCount and videoCount count only the two known
            // subtypes.
            location.count++
            
            if (item is com.fenvaro.photos.gallery.data.bean.ImageItem) {
                location.imageCount++
            } else if (item is com.fenvaro.photos.gallery.data.bean.VideoItem) {
                location.videoCount++
            }
            location.orientationSum += item.orientation
        }
        
        return result
    }
}

/*
 * Copies the data source's image list, video list or both into a new list, for media type 2, 4 or
 * 1. It then sorts the copy with MediaItem.COMPARATOR for the timeline.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.MediaItem

import java.util.Collections

/**
 * 排序时间线数据加载器
 * 获取排序后的图片和视频数据用于时间线显示
 */
class SortedTimeLineLoader(
    private val repository: GalleryRepository2,
    private val mediaType: Int
) {
    suspend operator fun invoke(): List<MediaItem> {
        return repository.dataSource.run {
            val mediaList = mutableListOf<MediaItem>()
            when (mediaType) {
                2 -> { // 图片
                    mediaList.addAll(imageList)
                }
                4 -> { // 视频
                    mediaList.addAll(videoList)
                }
                1 -> { // 图片和视频
                    mediaList.addAll(imageList)
                    mediaList.addAll(videoList)
                }
            }
            // Only the new list is sorted, so the data source's own lists keep their order. An
            // unknown type gives an empty list.
            Collections.sort(mediaList, MediaItem.COMPARATOR)
            mediaList
        }
    }
}

/*
 * Returns the media to show under one album in the album picker. The media type chooses the source
 * list: 1 gives all media, 2 images and 4 videos. Items are kept only where their bucket id
 * matches the album's, unless the album is null or is the all-media album with id 6.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * 选择相册子项目加载器
 * 加载选择相册界面中的媒体子项目数据
 */
class SelectAlbumChildrenLoader(
    private val repository: GalleryRepository2,
    private val albumItem: AlbumItem?,
    private val mediaType: Int
) {
    suspend operator fun invoke(): List<MediaItem> {
        val dataProvider = repository.dataSource.createDataProvider()
        val mediaItems = mutableListOf<MediaItem>()
        
        // 相册 ID 6 表示“全部”相册
        if (albumItem != null && albumItem.bucketId != 6) {
            // 加载特定相册的媒体项目
            val albumId = albumItem.bucketId
            // A media type other than 1, 2 or 4 matches no branch, so the result stays empty. For
            // example, bucketId 12 with type 2 keeps only the image items whose bucketId is 12.
            when (mediaType) {
                1 -> { // 图片和视频
                    mediaItems.addAll(dataProvider.mediaItems.filter { it.bucketId == albumId })
                }
                2 -> { // 图片
                    mediaItems.addAll(dataProvider.imageItems.filter { it.bucketId == albumId })
                }
                4 -> { // 视频
                    mediaItems.addAll(dataProvider.videoItems.filter { it.bucketId == albumId })
                }
            }
        } else {
            // 加载全部媒体项目
            when (mediaType) {
                // A null album also lands here and gets the whole list for its type.
                1 -> mediaItems.addAll(dataProvider.mediaItems)
                2 -> mediaItems.addAll(dataProvider.imageItems)
                4 -> mediaItems.addAll(dataProvider.videoItems)
            }
        }
        
        return mediaItems
    }
}

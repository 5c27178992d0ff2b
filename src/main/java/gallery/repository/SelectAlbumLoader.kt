/*
 * Builds the album list for the album picker. A synthetic all-media album with id 6 always comes
 * first. After it comes whatever the provider's addToAlbum adds for each item of the list chosen
 * by media type. The provider's albumsById map is cleared before grouping, so grouping starts from
 * an empty map on every call.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.AlbumItem

import java.util.concurrent.atomic.AtomicInteger

/**
 * 选择相册加载器
 * 加载选择相册界面所需的相册数据
 */
class SelectAlbumLoader(
    private val repository: GalleryRepository2,
    private val mediaType: Int
) {
    suspend operator fun invoke(): List<AlbumItem> {
        val dataProvider = repository.dataSource.createDataProvider()

        val albumGroups = mutableListOf<AlbumItem>()
        // 类型 4 只有视频，类型 2 只有图片
        val allSize = if (mediaType == 4) AtomicInteger(0) else AtomicInteger(dataProvider.imageItems.size)
        // The first counter takes the image count and the second the video count, and the type
        // excluded by mediaType gets zero. For example, with 30 images and 5 videos, type 2 gives
        // 30 and 0, type 4 gives 0 and 5, and type 1 gives 30 and 5.
        val videoSize = if (mediaType == 2) AtomicInteger(0) else AtomicInteger(dataProvider.videoItems.size)
        
        // 全部相册（包含所有媒体），相册 ID 为 6
        val allAlbum = AlbumItem(6, "null", "null", allSize, videoSize)
        when (mediaType) {
            1 -> { // 图片和视频
                if (dataProvider.mediaItems.isNotEmpty()) {
                    // The cover is the first item of the chosen list. An empty list leaves
                    // cover unset.
                    allAlbum.cover = dataProvider.mediaItems[0]
                }
            }
            2 -> { // 图片
                if (dataProvider.imageItems.isNotEmpty()) {
                    allAlbum.cover = dataProvider.imageItems[0]
                }
            }
            4 -> { // 视频
                if (dataProvider.videoItems.isNotEmpty()) {
                    allAlbum.cover = dataProvider.videoItems[0]
                }
            }
        }
        // The all-media album is added before grouping, so it stays at index 0 ahead of any album
        // that addToAlbum appends.
        albumGroups.add(allAlbum)
        
        // 清空现有相册映射
        dataProvider.albumsById.clear()
        
        // 处理媒体项目并分组到相册
        when (mediaType) {
            // This uses the same type-to-list mapping as the cover choice. A type outside 1, 2 and
            // 4 leaves only the all-media album, with no cover.
            1 -> {
                dataProvider.mediaItems.forEach { media ->
                    dataProvider.addToAlbum(media, albumGroups)
                }
            }
            2 -> {
                dataProvider.imageItems.forEach { image ->
                    dataProvider.addToAlbum(image, albumGroups)
                }
            }
            4 -> {
                dataProvider.videoItems.forEach { video ->
                    dataProvider.addToAlbum(video, albumGroups)
                }
            }
        }
        
        return albumGroups
    }
}

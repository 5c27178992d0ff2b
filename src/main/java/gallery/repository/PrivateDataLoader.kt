/*
 * Builds one list from two DAO queries on the repository's data source, adding images first and
 * videos second. It then sorts the merged list with MediaItem.COMPARATOR.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.MediaItem

import java.util.Collections

/**
 * 私密数据加载器
 * 查询私密图片和视频并合并排序
 */
class PrivateDataLoader(
    private val repository: GalleryRepository2,
    private val mediaType: Int
) {
    suspend operator fun invoke(): List<MediaItem> {
        return repository.dataSource.run {
            val privateImages = mediaDao.getFavoriteImages()
            val privateVideos = mediaDao.getAllVideosSorted()

            val result = mutableListOf<MediaItem>()
            result.addAll(privateImages)
            result.addAll(privateVideos)
            // The sort runs after merging, so images and videos interleave in the comparator's
            // order instead of staying in two groups.
            Collections.sort(result, MediaItem.COMPARATOR)
            result
        }
    }
}

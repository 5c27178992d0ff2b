/*
 * Passes the stored media type to the data source's recycle-bin provider and returns that list
 * unchanged.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * 回收站数据加载器
 * 委托给数据源加载回收站数据
 */
class RecycleBinDataLoader(
    private val repository: GalleryRepository2,
    private val mediaType: Int
) {
    suspend operator fun invoke(): List<MediaItem> {
        return repository.dataSource.provideRecycleBinData(mediaType)
    }
}

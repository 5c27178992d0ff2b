/*
 * Runs a text search over the repository's media through MediaSearchEngine and returns its result
 * items.
 */
package gallery.repository

import app.gallery.model.SearchResultItem
import app.search2.MediaSearchEngine

/**
 * 搜索数据加载器
 * 在图片和视频列表中按搜索文本查找
 */
class SearchDataLoader(
    private val repository: GalleryRepository2,
    private val searchText: String
) {
    suspend operator fun invoke(): List<SearchResultItem> {
        // A new engine is built on each call from the data source's current image list, video list
        // and DAO, so each search sees those lists as they are at call time.
        val searchEngine = MediaSearchEngine(
            repository.dataSource.imageList,
            repository.dataSource.videoList,
            repository.dataSource.mediaDao
        )
        
        return searchEngine.search(searchText)
    }
}

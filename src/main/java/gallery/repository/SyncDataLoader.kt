/*
 * Starts the data source's sync as a suspend call and returns nothing.
 */
package gallery.repository

/**
 * 数据同步加载器
 * 委托数据源同步媒体数据
 */
class SyncDataLoader(
    private val repository: GalleryRepository2
) {
    suspend operator fun invoke() {
        repository.dataSource.syncData()
    }
}

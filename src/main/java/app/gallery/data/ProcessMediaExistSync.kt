/*
 * Asks two stores concurrently for items that are missing, then removes all of them from the data
 * source's memory cache while holding its sync lock.
 */
package app.gallery.data

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ProcessMediaExistSync(
    private val dataSource: DataSourceSync
) {
    /**
     * Gathers items from both collectMissingItems calls, then passes them to removeFromMemoryCache while
     * holding syncLock.
     */
    suspend fun processMediaExist(coroutineScope: CoroutineScope) {
        // Both async blocks add their results to this one list.
        val list = arrayListOf<MediaItem>()

        // Both lookups run concurrently before either result is awaited.
        val imageExistsSync = coroutineScope.async {
            val trashImageItems = ArrayList<ImageItem>()
            list.addAll(dataSource.trashStore.collectMissingItems(trashImageItems))
        }

        val videoExistsSync = coroutineScope.async {
            val trashVideoItems = ArrayList<VideoItem>()
            list.addAll(dataSource.itemSyncStore.collectMissingItems(trashVideoItems))
        }

        imageExistsSync.await()
        videoExistsSync.await()

        // With nothing missing, returns without taking the lock.
        if (list.isEmpty()) return
        // The lock is taken only after both lookups finish, and finally releases it even if
        // removeFromMemoryCache throws.
        dataSource.syncLock.lock()
        try {
            dataSource.removeFromMemoryCache(list)
        } finally {
            dataSource.syncLock.unlock()
        }
    }
}

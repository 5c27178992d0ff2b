/*
 * Feeds the image list to three stores and the video list to three others in parallel coroutines
 * in the caller's scope, returning only after all six finish.
 */
package app.gallery.data

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ProcessDateSync(
    private val dataSource: DataSourceSync,
) {
    /**
     * Runs six store syncs over the given lists concurrently in the given scope and returns only
     * once all have finished.
     */
    suspend fun processDate(coroutineScope: CoroutineScope, imageList: List<ImageItem>, videoList: List<VideoItem>) {
        // async starts each block at once, so all six store calls overlap; nothing is awaited
        // until every one has been launched.
        val imagesYear = coroutineScope.async {
            dataSource.imageMemoryStore.process(imageList)
        }

        val imagesMonth = coroutineScope.async {
            dataSource.videoMemoryStore.process(imageList)
        }

        val imagesDay = coroutineScope.async {
            dataSource.mediaCountStore.process(imageList)
        }

        val videosYear = coroutineScope.async {
            dataSource.albumSortStore.process(videoList)
        }

        val videosMonth = coroutineScope.async {
            dataSource.albumOrderStore.process(videoList)
        }

        val videosDay = coroutineScope.async {
            dataSource.albumVisibilityStore.process(videoList)
        }
        // Await order doesn't change timing; if a block throws, its await rethrows that exception
        // and the awaits after it are not reached.
        imagesYear.await()
        imagesMonth.await()
        imagesDay.await()

        videosYear.await()
        videosMonth.await()
        videosDay.await()
    }
}

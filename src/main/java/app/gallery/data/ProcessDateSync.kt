package app.gallery.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ProcessDateSync(
    private val dataSource: DataSourceSync,
) {
    /**
     * Runs six store syncs concurrently in the given scope and returns only once all have
     * finished.
     */
    suspend fun processDate(coroutineScope: CoroutineScope) {
        val imagesYear = coroutineScope.async {
            dataSource.imageMemoryStore.process(dataSource.imageList)
        }

        val imagesMonth = coroutineScope.async {
            dataSource.videoMemoryStore.process(dataSource.imageList)
        }

        val imagesDay = coroutineScope.async {
            dataSource.mediaCountStore.process(dataSource.imageList)
        }

        val videosYear = coroutineScope.async {
            dataSource.albumSortStore.process(dataSource.videoList)
        }

        val videosMonth = coroutineScope.async {
            dataSource.albumOrderStore.process(dataSource.videoList)
        }

        val videosDay = coroutineScope.async {
            dataSource.albumVisibilityStore.process(dataSource.videoList)
        }
        // Sequential awaits still let all six run in parallel; a failure is rethrown at its await.
        imagesYear.await()
        imagesMonth.await()
        imagesDay.await()

        videosYear.await()
        videosMonth.await()
        videosDay.await()
    }
}

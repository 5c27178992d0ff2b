/*
 * Fetches the repository on Dispatchers.IO and calls restoreTrashedFeatureItems with the items.
 * There is no isDataLoading guard, so this proceeds even while data is loading.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RestoreTrashedFeatureItemsTask(private val viewModel: DetailViewModel,
                                     private val mediaItems: List<MediaItem>) {
    suspend fun run(){
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        repository.restoreTrashedFeatureItems(mediaItems)
    }
}

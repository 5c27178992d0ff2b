/*
 * Passes removeItems and addItems to the repository's replaceItems in a single call. Unlike most
 * tasks here, it does not check isDataLoading first, and replaceItems runs on the caller's
 * dispatcher.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoveAndAddItemsTask(
    private val viewModel: GalleryViewModel,
    private val removeItems:List<MediaItem>,
    private val addItems: List<MediaItem>,
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }.replaceItems(removeItems,addItems)
    }

}

/*
 * Searches all media for searchText, fetching the repository and then the results on
 * Dispatchers.IO, and writes them to clickedItem back on the caller's dispatcher, which must be
 * main for a LiveData value write.
 */
package app.gallery.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import gallery.repository.getSearchResultAllSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GallerySearchTask(private val viewModel: GalleryViewModel, private val searchText: String) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        val repository = withContext(Dispatchers.IO) { application.getRepositorySuspend() }
        viewModel.clickedItem.value = withContext(Dispatchers.IO) {
            repository.getSearchResultAllSuspend(searchText)
        }
    }
}

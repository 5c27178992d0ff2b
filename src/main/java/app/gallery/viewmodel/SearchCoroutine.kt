/*
 * Searches albums for searchText by running a SearchDataLoader on the IO dispatcher and publishing
 * its result to searchResults.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import gallery.repository.getRepositorySuspend
import gallery.repository.SearchDataLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.searchAlbum(searchText: String) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        if (repository.isDataLoading()) return@launch
        val data = withContext(Dispatchers.IO) {
            SearchDataLoader(repository, searchText)()
        }
        // Assigned after withContext returns, back on the launching dispatcher, and skipped
        // entirely while data is loading.
        searchResults.value = data
    }
}

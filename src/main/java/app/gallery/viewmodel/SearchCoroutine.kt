package app.gallery.viewmodel

import androidx.lifecycle.viewModelScope
import gallery.repository.getRepositorySuspend
import gallery.repository.searchDataLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.search(searchText: String) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getRepositorySuspend(getApplication())
        }
        // While loading, the search is dropped and searchResults keeps its previous value.
        if (repository.isDataLoading()) return@launch
        val data = withContext(Dispatchers.IO) {
            searchDataLoader(repository, searchText)
        }
        searchResults.l(data)
    }
}

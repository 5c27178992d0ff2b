/*
 * Fetches the repository's detail for a clicked search result on Dispatchers.IO and stores it in
 * vm.searchResultItem. The assignment runs after withContext returns, in the caller's context,
 * which must be the main thread for LiveData's value setter.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.model.SearchResultItem
import gallery.repository.getRepositorySuspend
import gallery.repository.getSearchResultDetailSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clickSearchResultItem(vm: GalleryViewModel, item: SearchResultItem) {
    val liveData = vm.searchResultItem
    val repository = withContext(Dispatchers.IO) {
        vm.getApplication<Application>().getRepositorySuspend()
    }
    liveData.value = withContext(Dispatchers.IO) {
        repository.getSearchResultDetailSuspend(item)
    }
}

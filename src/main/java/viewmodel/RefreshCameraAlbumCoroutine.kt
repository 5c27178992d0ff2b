/*
 * Suspend extension that gets the repository on the IO dispatcher and returns early while it is
 * loading. Otherwise it builds an AlbumListState from provideAlbumData(8, 1, sortManager), counts
 * its items and publishes it.
 */
package viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import album.AlbumListState
import sort.SortManager

suspend fun LibViewModel.refreshCameraAlbum(sortManager: SortManager) {
    val context = this.getApplication<Application>()
    val repository = withContext(Dispatchers.IO) {
        context.getRepositorySuspend()
    }
    if (repository.isDataLoading()) {
        return
    }
    val mData = repository.provideAlbumData(8,1,sortManager)
    val albumListState = AlbumListState(mData)
    this.countAlbumItems(mData, albumListState)
    // Setting LiveData.value requires the main thread, so callers must launch this from a
    // main-dispatcher coroutine.
    this.albumsLiveData.value = albumListState
}

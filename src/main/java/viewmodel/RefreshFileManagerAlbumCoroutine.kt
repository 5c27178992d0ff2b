/*
 * Suspend extension that gets the repository on the IO dispatcher, then builds an AlbumListState
 * from provideAlbumData(16, 1, null), fills in its counts with countAlbumItems and publishes it
 * through albumsLiveData.
 */
package viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import album.AlbumListState

suspend fun LibViewModel.refreshFileManagerAlbum() {
    val context = this.getApplication<Application>()
    val repository = withContext(Dispatchers.IO) {
        context.getRepositorySuspend()
    }
    // Nothing is published while loading; unlike refreshCameraAlbum, mode 16 and no sort.
    if (repository.isDataLoading()) {
        return
    }
    val mData =
        repository.provideAlbumData(16, 1, null)
    val albumListState = AlbumListState(mData)
    this.countAlbumItems(mData, albumListState)
    // Setting LiveData.value requires the main thread. withContext resumes on the caller's
    // dispatcher, so the caller must be on the main thread.
    this.albumsLiveData.value = albumListState
}

/*
 * Runs SelectAlbumLoader over the repository on the IO dispatcher and publishes the albums it
 * returns; nothing is published while the repository is still loading.
 */
package simple.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import gallery.repository.SelectAlbumLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SelectViewModel.AlbumListCoroutine(mediaType: Int) {
    val repository = withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    if (repository.isDataLoading()) {
        return
    }
    val albumItems = withContext(Dispatchers.IO) { SelectAlbumLoader(repository, mediaType)() }
    albumsLiveData.value = albumItems
}

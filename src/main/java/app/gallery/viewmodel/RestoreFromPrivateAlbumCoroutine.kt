/*
 * Restores media from the private album through the repository, then hands whatever the repository
 * returns to the diff callback as removed items.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.callback.MediaListDiffCallback
import app.gallery.data.SyncCallback
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.restoreFromPrivateAlbum(
    mediaItems: List<MediaItem>,
    progressListener: SyncCallback,
    callback: MediaListDiffCallback
) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // While data is loading, both the restore and onItemsRemoved are skipped.
        if (repository.isDataLoading()) return@launch
        val result = repository.restoreFromPrivateAlbum(mediaItems, progressListener)
        // Runs only after the suspend restore call has completed, and passes its result on
        // unchanged.
        callback.onItemsRemoved(result)
    }
}

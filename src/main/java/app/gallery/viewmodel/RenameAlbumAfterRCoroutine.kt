/*
 * Moves the given media to an album named newAlbumName through the repository's moveToNewAlbum,
 * with the repository lookup done on the IO dispatcher.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.data.SyncCallback
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.renameAlbumAfterAndroidR(
    newAlbumName: String,
    mediaItems: List<MediaItem>,
    listener: SyncCallback,
) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // While data is loading, the call is dropped and listener gets no call from here.
        if (repository.isDataLoading()) return@launch
        repository.moveToNewAlbum(newAlbumName, mediaItems, listener)
    }
}

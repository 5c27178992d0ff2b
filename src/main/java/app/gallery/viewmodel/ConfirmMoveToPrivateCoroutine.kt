/*
 * Moves media into the private area through the repository, then drops the same items from the
 * memory cache.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        if (repository.isDataLoading()) return@launch
        repository.confirmMoveMediaToPrivate(mediaItems)

        // Runs only after confirmMoveMediaToPrivate returns, and is skipped along with the move
        // while data is loading.
        removeFromMemoryCache(mediaItems)
    }
}

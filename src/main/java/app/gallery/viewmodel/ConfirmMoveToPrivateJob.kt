/*
 * Hands media items to the repository's confirm-move-to-private step, then evicts them from the
 * detail view model's memory cache.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConfirmMoveToPrivateJob(
    private val viewModel: DetailViewModel,
    private val mediaItems: List<MediaItem>
) {

    suspend fun execute() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        if (repository.isDataLoading()) {
            return
        }
        repository.confirmMoveMediaToPrivate(mediaItems)
        // This is reached only when the loading check passes, so an early return leaves the cache
        // as it was.
        viewModel.removeFromMemoryCache(mediaItems)
    }
}

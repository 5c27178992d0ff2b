/*
 * Moves media items into the private album through the repository, passing the sync callback
 * along, and hands the list the repository returns to the diff callback as added items.
 */
package app.gallery.viewmodel

import app.gallery.callback.MediaListDiffCallback
import app.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveToPrivateJob(
    private val viewModel: GalleryViewModel,
    private val mediaItems: List<MediaItem>,
    private val listener: SyncCallback,
    private val itemChangeCallback: MediaListDiffCallback
) {

    suspend fun execute() {
        val application = viewModel.getApplication<android.app.Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        // Returning here skips both the move and the diff notification.
        if (repository.isDataLoading()) {
            return
        }
        val list = repository.moveToPrivateAlbum(mediaItems, listener)
        itemChangeCallback.onItemsAdded(list)
    }
}

/*
 * Restores media from the private album, passing null as the second argument. Whatever the
 * repository returns is forwarded to the diff callback's onItemsRemoved.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.callback.MediaListDiffCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RestoreFromPrivateAlbumTask(
    private val viewModel: DetailViewModel,
    private val mediaItems: List<MediaItem>,
    private val itemChangeListener: MediaListDiffCallback,
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        // While data is loading, run returns before the restore, and the listener gets no
        // onItemsRemoved call.
        if (repository.isDataLoading()) {
            return
        }
        val result = repository.restoreFromPrivateAlbum(mediaItems, null)
        itemChangeListener.onItemsRemoved(result)
    }
}

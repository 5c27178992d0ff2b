/*
 * Adds the given media items to favorites or removes them, as isAddFavorite says, through the
 * repository found on Dispatchers.IO, handing the optional listener straight to addToFavorite.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailFavoriteTask(
    private val viewModel: DetailViewModel,
    private val mediaItems: List<MediaItem>,
    private val isAddFavorite: Boolean,
    private val listener: SyncCallback?
) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        val repository = withContext(Dispatchers.IO) { application.getRepositorySuspend() }
        // While the repository reports loading, the request is dropped and the listener is never
        // handed over.
        if (repository.isDataLoading()) return
        repository.addToFavorite(mediaItems, isAddFavorite, listener)
    }
}

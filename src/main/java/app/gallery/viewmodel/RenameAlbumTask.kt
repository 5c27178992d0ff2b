/*
 * Renames an album through the repository, passing it the album, the new name and the
 * SyncCallback. This happens after the repository lookup on Dispatchers.IO.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import app.gallery.data.SyncCallback
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RenameAlbumTask(
    private val viewModel: GalleryViewModel,
    private val albumItem: AlbumItem,
    private val newAlbumName: String,
    private val listener: SyncCallback
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        // If data is loading, this returns before renameAlbum, so listener
        // gets no call from here.
        if (repository.isDataLoading()) {
            return
        }
        // The listener is handed to renameAlbum, so any callback it receives comes from the
        // repository.
        repository.renameAlbum(albumItem, newAlbumName, listener)
    }

}

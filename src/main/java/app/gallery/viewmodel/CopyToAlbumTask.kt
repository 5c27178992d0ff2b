/*
 * Copies the given media items into an existing target album, reporting progress through the view
 * model's progressListener.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CopyToAlbumTask(
    private val viewModel: GalleryViewModel,
    private val target: AlbumItem,
    private val mediaItems: List<MediaItem>
) {
    suspend fun run() {
        val repository = withContext(Dispatchers.IO) {
            viewModel.getApplication<Application>().getRepositorySuspend()
        }
        // The copy is skipped entirely while the repository is still loading data.
        if (repository.isDataLoading()) return
        repository.copyToExistAlbum(target, mediaItems, viewModel.progressListener)
    }
}

/*
 * Pins an album to the top through the repository's suspend helper, running both the repository
 * lookup and the mark call on the IO dispatcher.
 */
package app.gallery.viewmodel

import com.fenvaro.photos.gallery.data.bean.AlbumItem
import gallery.repository.getRepositorySuspend
import gallery.repository.markAlbumTopSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MarkAlbumTopJob(
    private val viewModel: GalleryViewModel,
    private val albumItem: AlbumItem
) {

    suspend fun execute() {
        val application = viewModel.getApplication<android.app.Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        // If a load is in progress, the job returns without marking anything.
        if (repository.isDataLoading()) {
            return
        }
        withContext(Dispatchers.IO) {
            repository.markAlbumTopSuspend(albumItem)
        }
    }
}

/*
 * Copies media items into an existing album through the repository, which is fetched on the IO
 * dispatcher, and skips the copy while the repository reports that data is loading.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CopyToAlbumJob(
    private val viewModel: DetailViewModel,
    private val target: AlbumItem,
    private val mediaItems: List<MediaItem>
){

    suspend fun execute() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        if (repository.isDataLoading()) {
            return
        }
        // The third argument is passed as null, and no result is read back.
        repository.copyToExistAlbum(target, mediaItems, null)
    }
}

/*
 * Marks the given media items as trashed through the repository. Only the repository lookup runs
 * inside Dispatchers.IO, so markMediaTrashed runs on the caller's dispatcher, and there is no
 * loading check first.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MarkMediaTrashedTask(
    private val viewModel: DetailViewModel,
    private val mediaItems: List<MediaItem>
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }.markMediaTrashed(mediaItems)
    }

}

/*
 * Moves the held media items to the trash through the repository. The request is skipped when the
 * repository reports that data is loading.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveMediaToTrashTask(
    private val viewModel: DetailViewModel,
    private val mUpdatedMediaItems: List<MediaItem>
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        // While the repository is loading, run returns silently, so the items stay as they are and
        // the caller gets no signal.
        if (repository.isDataLoading()) {
            return
        }
        repository.moveMediaToTrash(mUpdatedMediaItems, null)
    }

}

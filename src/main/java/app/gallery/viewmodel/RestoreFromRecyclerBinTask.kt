/*
 * Recovers the held media items from the trash through recoverMediaFromTrash, passing null as the
 * second argument. The request is dropped without notice while the repository is still loading
 * data.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RestoreFromRecyclerBinTask(
    private val viewModel: DetailViewModel,
    private val mUpdatedMediaItems: List<MediaItem>
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        if (repository.isDataLoading()) {
            return
        }
        repository.recoverMediaFromTrash(mUpdatedMediaItems, null)
    }

}

package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GetRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveMediaToTrashTask(
    private val viewModel: DetailViewModel,
    private val mUpdatedMediaItems: List<MediaItem>
) {

    suspend fun run() {
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            GetRepositorySuspend(application)
        }
        // Returns without moving anything while data is loading; the caller gets no signal that
        // the move was skipped.
        if (repository.isDataLoading()) {
            return
        }
        repository.moveMediaToTrash(mUpdatedMediaItems, null)
    }

}

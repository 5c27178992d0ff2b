/*
 * Permanently deletes the given media items through the app's repository, which is fetched on the
 * IO dispatcher, and does nothing while the repository is still loading its data.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropMediaTask(
    private val viewModel: GalleryViewModel,
    private val mUpdatedMediaItems: MutableList<MediaItem>,
    private val listener: SyncCallback?
) {
    suspend fun run() {
        val repository = withContext(Dispatchers.IO) {
            viewModel.getApplication<Application>().getRepositorySuspend()
        }
        // Returning here means listener is never invoked, so callers waiting on it get no
        // callback.
        if (repository.isDataLoading()) return
        // Unlike the repository lookup, this call runs on the caller's context; the mutable list
        // and nullable listener are handed over unchanged.
        repository.deleteMediaForever(mUpdatedMediaItems, listener)
    }
}

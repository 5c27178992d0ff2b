/*
 * Recovers media from the trash through the repository's recoverMediaFromTrash, which is given
 * listener to report progress.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.data.SyncCallback
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.restoreFromRecyclerBin(
    mUpdatedMediaItems: List<MediaItem>,
    listener: SyncCallback
) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // Calls made while data is loading are ignored and listener gets no call from here, so
        // callers waiting on it must not expect one.
        if (repository.isDataLoading()) return@launch
        repository.recoverMediaFromTrash(mUpdatedMediaItems, listener)
    }
}

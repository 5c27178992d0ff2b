/*
 * Adds a suspending save to SimpleDetailViewModel. It gets the repository on the IO dispatcher,
 * then calls saveCacheFileToGallery with the item, path and listener on the caller's dispatcher.
 */
package simple.viewmodel

import android.app.Application
import app.gallery.data.SyncLifecycleListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SimpleDetailViewModel.saveCacheFileToMediaStore(
    mediaItem: MediaItem,
    savePath: String?,
    saveCallback: SyncLifecycleListener
) {
    val getRepository = withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    // No isDataLoading check guards this save, so it runs even while a load is in progress.
    getRepository.saveCacheFileToGallery(mediaItem, savePath, saveCallback)
}

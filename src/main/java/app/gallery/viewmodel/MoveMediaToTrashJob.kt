/*
 * Moves items to the trash for GalleryViewModel, fetching the repository on the IO dispatcher.
 * While data is loading it returns without ever touching the listener; otherwise it passes the
 * items and listener to moveMediaToTrash.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryViewModel.moveMediaToTrashJob(mUpdatedMediaItems: List<MediaItem>, listener: SyncCallback) {
    val repository = withContext(Dispatchers.IO) {
        getApplication<Application>().getRepositorySuspend()
    }
    // 正在同步数据，直接返回
    if (repository.isDataLoading()) return
    repository.moveMediaToTrash(mUpdatedMediaItems, listener)
}

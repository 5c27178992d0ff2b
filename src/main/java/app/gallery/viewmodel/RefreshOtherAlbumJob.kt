/*
 * Rebuilds the album summary for GalleryViewModel, skipping the work entirely while data is
 * loading. Album data for the given mode is wrapped in an AlbumListState and passed with it to
 * countAlbumItems, then published.
 */
package app.gallery.viewmodel

import android.app.Application
import sort.SortManager
import album.AlbumListState
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryViewModel.refreshOtherAlbumJob(mode: Int, sortManager: SortManager) {
    val repository = withContext(Dispatchers.IO) {
        getApplication<Application>().getRepositorySuspend()
    }
    // 正在同步数据，直接返回
    if (repository.isDataLoading()) return
    val list = repository.provideAlbumData(mode, 1, sortManager)
    val state = AlbumListState(list)
    countAlbumItems(list, state)
    // Assigned only after countAlbumItems has run on the state. Because it uses value rather than
    // postValue, this job must be resumed on the main thread.
    albumSummary.value = (state)
}

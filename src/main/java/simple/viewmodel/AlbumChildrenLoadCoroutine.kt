/*
 * Loads one album's media off the main thread and publishes it to mediaItemsLiveData; nothing
 * happens while the repository reports a load in progress.
 */
package simple.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import gallery.repository.provideAlbumChildListSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AlbumViewModel.AlbumChildrenLoadCoroutine(
    albumPath: String,
    mediaType: Int,
    fileSourceType: Int,
) {
    val repository =
        withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    // Returning here leaves mediaItemsLiveData unchanged.
    if (repository.isDataLoading()) {
        return
    }
    mediaItemsLiveData.value =
        withContext(
            Dispatchers.IO
        ) {
            repository.provideAlbumChildListSuspend(
                albumPath,
                mediaType,
                fileSourceType
            )
        }
}

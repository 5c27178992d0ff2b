/*
 * Copies the given items into a new album named albumName through the repository. Progress goes
 * through the shared progressListener into progressLiveData. Nothing happens while the repository
 * is loading.
 */
package simple.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SelectViewModel.CopyToNewAlbumCoroutine(
    albumName: String,
    mediaItems: MutableList<MediaItem>
) {
    val repository = withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    if (repository.isDataLoading()) {
        return
    }
    repository.copyToNewAlbum(
        albumName,
        mediaItems,
        progressListener
    )
}

/*
 * View model for one album's contents. loadAlbumChildren fills mediaItemsLiveData through
 * AlbumChildrenLoadCoroutine, and deleteMediaForever passes a list of items to the repository for
 * permanent removal.
 */
package simple.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumViewModel(application: Application) : BaseViewModel(application) {
    val mediaItemsLiveData = MutableLiveData<List<MediaItem>>()

    /**
     * Loads the media of the album at albumPath (AlbumChildrenLoadCoroutine) into
     * mediaItemsLiveData.
     */
    fun loadAlbumChildren(albumPath: String, mediaType: Int, fileSourceType: Int) {
        viewModelScope.launch { AlbumChildrenLoadCoroutine(albumPath, mediaType, fileSourceType) }
    }

    fun deleteMediaForever(
        mUpdatedMediaItems: MutableList<MediaItem>,
        listener: SyncCallback?
    ) {
        viewModelScope.launch {
            val repository =
                withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
            // As in the loaders, deletion is skipped when the repository is mid-load, so in that
            // case the listener is never passed to the repository.
            if (repository.isDataLoading()) {
                return@launch
            }
            repository.deleteMediaForever(mUpdatedMediaItems, listener)
        }
    }
}

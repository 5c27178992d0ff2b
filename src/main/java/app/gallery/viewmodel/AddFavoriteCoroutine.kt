/*
 * Starts a coroutine that fetches the repository on the IO dispatcher and, unless data is loading,
 * passes the favorite change and listener to addToFavorite.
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

fun GalleryViewModel.add2Favorite(
    mUpdatedMediaItems: List<MediaItem>,
    isAddFavorite: Boolean,
    listener: SyncCallback
) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // While loading, the request is dropped and listener gets no call from this code.
        if (repository.isDataLoading()) return@launch
        repository.addToFavorite(mUpdatedMediaItems, isAddFavorite, listener)
    }
}

/*
 * Clears the recycled flag on each given item, then passes the items to the repository's
 * restoreTrashedFeatureItems.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.restoreTrashedFeatureItems(mediaItems: List<MediaItem>) {
    viewModelScope.launch {
        // Items are changed in place before the repository lookup and without a loading check, so
        // callers see isRecycled false at once.
        for (mediaItem in mediaItems) {
            mediaItem.isRecycled = false
        }

        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        repository.restoreTrashedFeatureItems(mediaItems)
    }
}

/*
 * Adds one label to one media item in a coroutine, running both the repository lookup and the
 * suspend label write on the IO dispatcher.
 */
package app.gallery.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.addLabelSuspend
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun GalleryViewModel.addLabel(item: MediaItem, label: String) {
    viewModelScope.launch {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // There is no isDataLoading check, so the label is written even while data is loading.
        withContext(Dispatchers.IO) {
            repository.addLabelSuspend(item, label)
        }
    }
}

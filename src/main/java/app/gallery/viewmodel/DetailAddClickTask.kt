/*
 * Looks up the repository on Dispatchers.IO and passes one media item to addMediaClickTimes; that
 * call runs on whatever dispatcher invoked load, not on IO.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailAddClickTask(private val viewModel: DetailViewModel, private val mediaItem: MediaItem) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        val repository = withContext(Dispatchers.IO) { application.getRepositorySuspend() }
        repository.addMediaClickTimes(mediaItem)
    }
}

package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailMemoryTask(private val viewModel: DetailViewModel, private val mediaList: List<MediaItem>) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        // Only the instance lookup is on IO; addToMemoryCache runs on whatever dispatcher calls
        // load.
        withContext(Dispatchers.IO) { application.getRepositorySuspend() }.addToMemoryCache(mediaList)
    }
}

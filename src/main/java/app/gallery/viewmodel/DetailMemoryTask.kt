package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DetailMemoryTask(private val viewModel: DetailViewModel, private val mediaList: List<MediaItem>) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        // Only the instance lookup is on IO; addToMemoryCache runs on whatever dispatcher calls
        // load.
        withContext(Dispatchers.IO) { GalleryRepository.getInstance(application) }.addToMemoryCache(mediaList)
    }
}

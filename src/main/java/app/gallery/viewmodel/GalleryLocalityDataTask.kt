package app.gallery.viewmodel

import android.app.Application
import gallery.repository.GalleryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryLocalityDataTask(private val viewModel: GalleryViewModel) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        // Only getInstance runs on IO; provideLocalityData and the LiveData write run on the
        // caller's thread, which must be main.
        viewModel.localityData.value = withContext(Dispatchers.IO) {
            GalleryRepository.getInstance(application)
        }.provideLocalityData()
    }
}

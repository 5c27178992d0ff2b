package app.gallery.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryLocalityDataTask(private val viewModel: GalleryViewModel) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        // Only the repository lookup runs on IO here; the LiveData write runs on the
        // caller's thread, which must be main.
        viewModel.timeLocationSearchList.value = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }.provideLocalityData()
    }
}

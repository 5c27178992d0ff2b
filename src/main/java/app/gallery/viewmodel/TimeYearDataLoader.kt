/*
 * Fetches year-grouped time data from the repository and publishes it to the gallery view model's
 * timeLocationList.
 */
package app.gallery.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TimeYearDataLoader(
    private val viewModel: GalleryViewModel
) {

    suspend fun execute() {
        val liveData = viewModel.timeLocationList
        val application = viewModel.getApplication<Application>()
        val repository = withContext(Dispatchers.IO) {
            application.getRepositorySuspend()
        }
        // This call is outside withContext, so it runs on whatever dispatcher called execute, with
        // no loading check first.
        val data = repository.provideTimeYearData()
        liveData.value = data
    }
}

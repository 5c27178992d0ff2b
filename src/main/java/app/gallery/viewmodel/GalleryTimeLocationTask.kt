/*
 * Fills timeLocationDetailList with locality or time-year data; only the repository lookup runs on
 * IO, so both provide calls run on the calling dispatcher.
 */
package app.gallery.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryTimeLocationTask(private val viewModel: GalleryViewModel, private val type: Int) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        val repository = withContext(Dispatchers.IO) { application.getRepositorySuspend() }
        // Any non-zero type, for example 1 or -1, selects locality data; only 0 selects time-year
        // data.
        viewModel.timeLocationDetailList.value = if (type != 0) {
            repository.provideLocalityData()
        } else {
            repository.provideTimeYearData()
        }
    }
}

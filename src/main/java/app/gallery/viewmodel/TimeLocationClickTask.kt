/*
 * Fetches the repository's detail for a clicked time or location item on Dispatchers.IO and stores
 * it in vm.timeLocationItem. The assignment runs after withContext returns, back in the caller's
 * context, which must be the main thread for LiveData's value setter.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import gallery.repository.getRepositorySuspend
import gallery.repository.getTimeLocationDetailSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clickTimeLocationItem(vm: GalleryViewModel, timeLocationItem: TimeLocationItem) {
    val liveData = vm.timeLocationItem
    val repository = withContext(Dispatchers.IO) {
        vm.getApplication<Application>().getRepositorySuspend()
    }
    liveData.value = withContext(Dispatchers.IO) {
        repository.getTimeLocationDetailSuspend(timeLocationItem)
    }
}

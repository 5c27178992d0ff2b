/*
 * Gets the repository and runs a SyncDataLoader over it, both on the IO dispatcher; whatever the
 * loader returns is discarded.
 */
package simple.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import gallery.repository.SyncDataLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BaseViewModel.SyncDataCoroutine() {
    val repository = withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    withContext(Dispatchers.IO) {
        SyncDataLoader(repository)()
    }
}

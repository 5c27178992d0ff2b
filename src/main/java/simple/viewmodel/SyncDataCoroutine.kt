package simple.viewmodel

import android.app.Application
import gallery.repository.GetRepositorySuspend
import gallery.repository.SyncDataLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BaseViewModel.SyncDataCoroutine() {
    val repository = withContext(Dispatchers.IO) { GetRepositorySuspend(getApplication<Application>()) }
    // Unlike the other loaders, sync proceeds without an isDataLoading check.
    withContext(Dispatchers.IO) {
        SyncDataLoader(repository)
    }
}

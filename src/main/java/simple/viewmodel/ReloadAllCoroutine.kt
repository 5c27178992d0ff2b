/*
 * Gets the repository on the IO dispatcher and asks it to reload everything, without the loading
 * check the other loaders make.
 */
package simple.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun BaseViewModel.ReloadAllCoroutine() {
    val repository = withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    repository.onReloadAll()
}

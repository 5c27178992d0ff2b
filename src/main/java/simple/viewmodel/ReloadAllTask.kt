/*
 * Adds a suspending full reload to SelectViewModel: it fetches the repository on the IO dispatcher
 * and skips the reload while the repository reports data loading.
 */
package simple.viewmodel

import android.app.Application
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SelectViewModel.reloadAll() {
    val getRepository = withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    if (getRepository.isDataLoading()) return
    withContext(Dispatchers.IO) { getRepository.onReloadAll() }
}

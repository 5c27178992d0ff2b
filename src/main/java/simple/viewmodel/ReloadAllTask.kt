package simple.viewmodel

import gallery.repository.GetRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SelectViewModel.reloadAll() {
    val getRepository = withContext(Dispatchers.IO) { GetRepositorySuspend(getApplication()) }
    // Does nothing while loading; otherwise clears the repository data on the IO dispatcher.
    if (getRepository.isDataLoading()) return
    withContext(Dispatchers.IO) { getRepository.onReloadAll() }
}

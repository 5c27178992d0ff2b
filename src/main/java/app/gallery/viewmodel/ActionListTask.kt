/*
 * Fetches the repository, then the action-view list for one uri and nullable MIME type, each on
 * Dispatchers.IO. withContext resumes on the caller's dispatcher, so the mediaLiveData write needs
 * a main-thread caller.
 */
package app.gallery.viewmodel

import android.app.Application
import android.net.Uri
import gallery.repository.getRepositorySuspend
import gallery.repository.provideActionViewListSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActionListTask(private val viewModel: ActionViewModel, private val uri: Uri, private val mimeType: String?) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        val repository = withContext(Dispatchers.IO) { application.getRepositorySuspend() }
        viewModel.mediaLiveData.value = withContext(Dispatchers.IO) {
            repository.provideActionViewListSuspend(uri, mimeType)
        }
    }
}

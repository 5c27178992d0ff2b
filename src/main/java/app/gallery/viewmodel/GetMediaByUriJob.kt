/*
 * Looks up a media item by Uri for DetailViewModel, running both the repository fetch and the
 * query on the IO dispatcher. Only a non-null result is published, and a sync in progress skips
 * the lookup.
 */
package app.gallery.viewmodel

import android.app.Application
import android.net.Uri
import gallery.repository.getMediaItemByUriSuspend
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DetailViewModel.getMediaByUriJob(uri: Uri) {
    val repository = withContext(Dispatchers.IO) {
        getApplication<Application>().getRepositorySuspend()
    }
    // 正在同步数据，直接返回
    if (repository.isDataLoading()) return
    // 通过记录查询媒体详情
    val mediaItem = withContext(Dispatchers.IO) {
        repository.getMediaItemByUriSuspend(uri)
    }
    if (mediaItem != null) {
        // Setting value directly requires the main thread. This works because the coroutine
        // resumes on viewModelScope's main dispatcher after withContext.
        mediaLiveData.value = mediaItem
    }
}

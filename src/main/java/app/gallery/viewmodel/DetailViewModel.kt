/*
 * Runs the media actions of a detail screen. Each public method launches its own coroutine in
 * viewModelScope, which is cancelled when the view model is cleared. Each coroutine then hands off
 * to a private suspend job, the getMediaByUriJob extension, or a task object built with this view
 * model. The jobs fetch the repository on the IO dispatcher and resume on the main thread to call
 * it. They report back through a passed listener or mediaLiveData, and most of them do nothing
 * while the repository reports that data is loading.
 */
package app.gallery.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.callback.MediaListDiffCallback
import app.gallery.listener.MediaSelectListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the item found by getMediaItemByUri. The shown code only ever assigns a non-null item,
     * so a failed lookup leaves the previous value for observers.
     */
    val mediaLiveData = MutableLiveData<MediaItem?>()

    /**
     * Returns at once; the result arrives only through mediaLiveData, and nothing is posted if the
     * lookup is skipped or finds nothing.
     */
    fun getMediaItemByUri(uri: Uri) {
        viewModelScope.launch {
            getMediaByUriJob(uri)
        }
    }

    fun deleteMediaForever(medias: List<MediaItem>) {
        viewModelScope.launch {
            deleteMediaForeverJob(medias)
        }
    }

    private suspend fun deleteMediaForeverJob(medias: List<MediaItem>) {
        // Only the repository lookup moves to the IO dispatcher. Once it returns, the coroutine is
        // back on viewModelScope's main dispatcher, so the check and the repository call below are
        // made from there.
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // 正在同步数据，直接返回
        if (repository.isDataLoading()) return
        // No sync callback is given.
        repository.deleteMediaForever(medias, null)
    }

    fun move2Album(
        target: AlbumItem,
        mediaItems: List<MediaItem>,
        itemChangeListener: MediaListDiffCallback
    ) {
        viewModelScope.launch {
            moveToAlbumJob(target, mediaItems, itemChangeListener)
        }
    }

    private suspend fun moveToAlbumJob(
        target: AlbumItem,
        mediaItems: List<MediaItem>,
        itemChangeListener: MediaListDiffCallback
    ) {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // 正在同步数据，直接返回
        if (repository.isDataLoading()) return
        // Expects the result to hold at least two lists. The first and second are passed to
        // onItemsChanged in that order; a shorter result would throw before the listener runs.
        val lists = repository.moveToExistAlbum(target, mediaItems, null)
        itemChangeListener.onItemsChanged(lists.get(0), lists.get(1))
    }

    fun move2Private(mediaItems: List<MediaItem>, itemChangeListener: MediaListDiffCallback) {
        viewModelScope.launch {
            moveToPrivateJob(mediaItems, itemChangeListener)
        }
    }

    private suspend fun moveToPrivateJob(
        mediaItems: List<MediaItem>,
        itemChangeListener: MediaListDiffCallback
    ) {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // 正在同步数据，直接返回
        if (repository.isDataLoading()) return
        // Whatever moveToPrivateAlbum returns goes to onItemsAdded. During a sync the job has
        // already returned, so the listener hears nothing.
        val list = repository.moveToPrivateAlbum(mediaItems, null)
        itemChangeListener.onItemsAdded(list)
    }

    fun removeAndAddItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        viewModelScope.launch {
            removeAndAddItemsJob(removeItems, addItems)
        }
    }

    private suspend fun removeAndAddItemsJob(
        removeItems: List<MediaItem>,
        addItems: List<MediaItem>
    ) {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // Unlike the delete, move and rename jobs, this one has no isDataLoading guard, so the
        // replacement goes ahead even while data is loading.
        repository.replaceItems(removeItems, addItems)
    }

    fun removeFromMemoryCache(mediaList: List<MediaItem>) {
        viewModelScope.launch {
            removeFromMemoryCacheJob(mediaList)
        }
    }

    private suspend fun removeFromMemoryCacheJob(mediaList: List<MediaItem>) {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // No loading check here either; entries are dropped from the memory cache whether or not a
        // sync is running.
        repository.removeFromMemoryCache(mediaList)
    }

    fun renameItem(
        item: MediaItem,
        newName: String,
        newPath: String,
        itemChangeListener: MediaSelectListener
    ) {
        viewModelScope.launch {
            renameItemJob(item, newName, newPath, itemChangeListener)
        }
    }

    private suspend fun renameItemJob(
        item: MediaItem,
        newName: String,
        newPath: String,
        itemChangeListener: MediaSelectListener
    ) {
        val repository = withContext(Dispatchers.IO) {
            getApplication<Application>().getRepositorySuspend()
        }
        // 正在同步数据，直接返回
        if (repository.isDataLoading()) return
        // A null result ends the job without calling onItemSelected, so the listener only ever
        // receives a successfully renamed item.
        val renamedItem = repository.renameItem(item, newName, newPath) ?: return
        itemChangeListener.onItemSelected(renamedItem)
    }

    fun setFavorite(mediaItems: List<MediaItem>, isAddFavorite: Boolean) {
        viewModelScope.launch {
            // Favorite, click-count and memory-cache tasks start with load(), the trash and
            // restore tasks with run(), and the private and copy jobs with execute(). Each
            // receives this view model as its first argument.
            DetailFavoriteTask(this@DetailViewModel, mediaItems, isAddFavorite, null).load()
        }
    }

    fun addMediaClickTimes(mediaItem: MediaItem) {
        viewModelScope.launch {
            DetailAddClickTask(this@DetailViewModel, mediaItem).load()
        }
    }

    fun addToMemoryCache(mediaList: List<MediaItem>) {
        viewModelScope.launch {
            DetailMemoryTask(this@DetailViewModel, mediaList).load()
        }
    }

    /**
     * Every call launches a separate coroutine, so two quick calls for the same items can start
     * overlapping tasks.
     */
    fun moveMediaToTrash(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            MoveMediaToTrashTask(this@DetailViewModel, mediaItems).run()
        }
    }

    fun markMediaTrashed(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            MarkMediaTrashedTask(this@DetailViewModel, mediaItems).run()
        }
    }

    fun confirmMoveToPrivate(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            ConfirmMoveToPrivateJob(this@DetailViewModel, mediaItems).execute()
        }
    }

    fun copyToAlbum(target: AlbumItem, mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            CopyToAlbumJob(this@DetailViewModel, target, mediaItems).execute()
        }
    }

    fun restoreFromPrivateAlbum(mediaItems: List<MediaItem>, itemChangeListener: MediaListDiffCallback) {
        viewModelScope.launch {
            // This is the only restore or trash call that passes a listener; the others give the
            // caller no result.
            RestoreFromPrivateAlbumTask(this@DetailViewModel, mediaItems, itemChangeListener).run()
        }
    }

    fun restoreFromRecyclerBin(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            RestoreFromRecyclerBinTask(this@DetailViewModel, mediaItems).run()
        }
    }

    fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            RestoreTrashedFeatureItemsTask(this@DetailViewModel, mediaItems).run()
        }
    }
}

/*
 * Holds gallery screen state in LiveData fields and starts repository work in viewModelScope,
 * mostly by handing itself to task classes that read its fields and write results back into them.
 * The repository is fetched on Dispatchers.IO before each direct use, and getAlbumDetail and
 * move2Album quietly do nothing while it reports isDataLoading. Operations that change media
 * report through the inherited progressListener or a passed callback, while load operations
 * publish into the LiveData fields. countAlbumItems and countMediaTypes are synchronous helpers
 * that fill counts into a state object the caller supplies.
 */
package app.gallery.viewmodel

import album.AlbumListState
import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.callback.MediaItemsClickListener
import app.gallery.callback.MediaListDiffCallback
import app.gallery.data.SyncCallback
import app.gallery.model.FileItem
import app.gallery.model.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.gallery.result.ItemsResult
import simple.viewmodel.BaseViewModel

open class GalleryViewModel(application: Application) : BaseViewModel(application) {
    val mediaItemsPaged = MutableLiveData<ItemsResult<FileItem>>()
    val albumSummary = MutableLiveData<AlbumListState>()
    /**
     * Set on the main thread by loadFavoriteData, which can post twice per load: first the plain
     * list, then the same media with native ad rows inserted.
     */
    val mediaItems = MutableLiveData<ItemsResult<FileItem>>()
    /**
     * Set by clickSearchResultItem with the repository's detail for the clicked search result.
     */
    val searchResultItem = MutableLiveData<SearchResultItem?>()
    val searchResults = MutableLiveData<List<SearchResultItem>?>()
    val clickedItem = MutableLiveData<SearchResultItem?>()
    /**
     * Set by clickTimeLocationItem with the repository's detail for the clicked item.
     */
    val timeLocationItem = MutableLiveData<TimeLocationItem?>()
    val timeLocationList = MutableLiveData<List<TimeLocationItem>>()
    val timeLocationSearchList = MutableLiveData<List<TimeLocationItem>>()
    val timeLocationDetailList = MutableLiveData<List<TimeLocationItem>>()

    /**
     * The listener defaults to progressListener from BaseViewModel, and moveMediaToTrashJob does
     * the trash work.
     */
    fun moveMediaToTrash(
        mUpdatedMediaItems: List<MediaItem>,
        progressListener: SyncCallback = this.progressListener
    ) {
        viewModelScope.launch {
            moveMediaToTrashJob(mUpdatedMediaItems, progressListener)
        }
    }

    /**
     * Here the listener may be null, unlike in the other operations, and the list is copied with
     * toMutableList so the task can change it without touching the caller's list.
     */
    fun dropMedia(mUpdatedMediaItems: List<MediaItem>, progressListener: SyncCallback? = this.progressListener) {
        viewModelScope.launch {
            DropMediaTask(
                viewModel = this@GalleryViewModel,
                mUpdatedMediaItems = mUpdatedMediaItems.toMutableList(),
                listener = progressListener
            ).run()
        }
    }

    fun moveToPrivate(
        mediaItems: List<MediaItem>,
        itemChangeCallback: MediaListDiffCallback,
        progressListener: SyncCallback = this.progressListener
    ) {
        viewModelScope.launch {
            MoveToPrivateJob(
                this@GalleryViewModel,
                mediaItems,
                progressListener,
                itemChangeCallback
            ).execute()
        }
    }

    fun markMediaTrashed(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            // Only the repository lookup runs on Dispatchers.IO, and markMediaTrashed is then
            // called in viewModelScope's own context, without the isDataLoading check used
            // elsewhere.
            val repository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            repository.markMediaTrashed(mediaItems)
        }
    }

    fun getAlbumDetail(
        albums: List<AlbumItem>,
        albumDetailCallback: MediaItemsClickListener,
        mode: Int
    ) {
        viewModelScope.launch {
            val repository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            // While the repository is loading, nothing is collected and the callback is never
            // invoked.
            if (repository.isDataLoading()) {
                return@launch
            }
            // Media of all albums are merged into one list in album order.
            val mediaItems = mutableListOf<MediaItem>()
            // The try covers the whole loop, so an exception stops collection at the failing
            // album. For albums A, B, C where B throws, the callback still gets only A's media.
            try {
                for (album in albums) {
                    val data = repository.provideAlbumDetailData(album)
                    mediaItems.addAll(data)
                }
            } catch (e: Exception) {
                Log.e("GalleryViewModel", "getAlbumDetail: $e")
            }
            albumDetailCallback.onMediaItemsClick(mediaItems, mode)
        }
    }

    fun removeFromMemoryCache(mediaList: List<MediaItem>) {
        viewModelScope.launch {
            val repository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            repository.removeFromMemoryCache(mediaList)
        }
    }

    fun move2Album(
        target: AlbumItem,
        mediaItems: List<MediaItem>,
        itemChangeListener: MediaListDiffCallback
    ) {
        viewModelScope.launch {
            val repository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            // Returning here also means itemChangeListener is never called for this move.
            if (repository.isDataLoading()) {
                return@launch
            }
            val diff = repository.moveToExistAlbum(target, mediaItems, onProgressUpdateListener = progressListener)
            // The first two entries of the returned diff are passed to onItemsChanged in that
            // order.
            itemChangeListener.onItemsChanged(diff[0], diff[1])
        }
    }

    /**
     * Adds to state.totalCount (the selectable albums) rather than resetting it, so pass a fresh state. coverIndex ends as the
     * last index with type 16 or 7, and is left unchanged if there is none. For types [7, 3, 16],
     * coverIndex becomes 2.
     */
    fun countAlbumItems(items: List<AlbumItem>, state: AlbumListState) {
        for (i in items.indices) {
            val item = items[i]
            if (item.selectable) {
                state.totalCount++
            }
            if (item.type == 16 || item.type == 7) {
                state.coverIndex = i
            }
        }
    }

    fun countMediaTypes(
        list: List<FileItem>,
        pagedItems: ItemsResult<*>
    ) {
        // Counts are recomputed from scratch and overwrite the previous values, whereas
        // countAlbumItems adds to its state. Entries that are neither ImageItem nor VideoItem
        // count as neither. For example, [image, video, image, other] gives imageCount 2 and
        // videoCount 1, and an empty list gives 0 and 0.
        var imageCount = 0
        var videoCount = 0
        for (item in list) {
            if (item is ImageItem) {
                imageCount++
            } else if (item is VideoItem) {
                videoCount++
            }
        }
        pagedItems.imageCount = imageCount
        pagedItems.videoCount = videoCount
    }

    /** Replaces removeItems by addItems in the repository's lists (after a move or rename). */
    fun removeAndAddItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        viewModelScope.launch {
            RemoveAndAddItemsTask(this@GalleryViewModel, removeItems, addItems).run()
        }
    }

    /** Copies the items into the existing album [target], reporting to progressListener. */
    fun copyToAlbum(target: AlbumItem, mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            CopyToAlbumTask(this@GalleryViewModel, target, mediaItems).run()
        }
    }

    /** Publishes in [mediaItems] all media of [mediaType], with ad rows when containAd is set. */
    fun loadMediaByType(mediaType: Int, containAd: Boolean, stepLength: Int, spanCount: Int) {
        viewModelScope.launch {
            // Launching in viewModelScope cancels the load when the ViewModel is cleared and keeps
            // the LiveData writes of loadFavoriteData on the main thread.
            loadFavoriteData(this@GalleryViewModel, mediaType, containAd, stepLength, spanCount)
        }
    }

    /** Publishes in [mediaItems] the media of [albumItem], with ad rows when containAd is set. */
    fun loadAlbumMedia(albumItem: AlbumItem, containAd: Boolean, stepLength: Int, spanCount: Int) {
        viewModelScope.launch {
            AlbumChildrenLoader(this@GalleryViewModel, albumItem, containAd, stepLength, spanCount).run()
        }
    }

    /** Publishes in [clickedItem] all media matching [searchText], merged into one group. */
    fun searchTask(searchText: String) {
        viewModelScope.launch {
            GallerySearchTask(this@GalleryViewModel, searchText).load()
        }
    }

    /** Publishes in [timeLocationList] the media grouped by year. */
    suspend fun loadTimeItems() {
        // This is a suspend function, unlike the launching methods, so the caller's coroutine
        // supplies the scope instead of viewModelScope.
        TimeYearDataLoader(this).execute()
    }

    /** Publishes in [timeLocationSearchList] the media grouped by place. */
    suspend fun loadLocationItems() {
        GalleryLocalityDataTask(this).load()
    }

    /** Publishes in [timeLocationDetailList] the years (type 0) or the places (any other type). */
    suspend fun loadTimeLocationItems(type: Int) {
        GalleryTimeLocationTask(this, type).load()
    }

    /** Publishes in [mediaItems] the private album's media, with ad rows when containAd is set. */
    fun loadPrivateMedia(mediaType: Int, containAd: Boolean, stepLength: Int, spanCount: Int) {
        viewModelScope.launch {
            GalleryPrivateDataTask(this@GalleryViewModel, mediaType, containAd, stepLength, spanCount).load()
        }
    }

    fun refreshTimeLine(
        mode: Int,
        useCoverLayout: Boolean,
        useSmallerItems: Boolean,
        basePosition: Int,
        spanCount: Int,
        showTime: Boolean
    ) {
        // basePosition is forwarded as stepLength and mode as timeLineType, while spanCount passes
        // through unchanged.
        viewModelScope.launch {
            // The layout flags are always passed as fixed values here
            RefreshTimeLineWithNativeAdTask(
                viewModel = this@GalleryViewModel,
                containHeader = true,
                showHeaderSearch = false,
                containAd = true,
                stepLength = basePosition,
                spanCount = spanCount,
                timeLineType = mode,
            ).run()
        }
    }
}

/*
 * Holds the select screen's state. Each public call launches in viewModelScope, gets the
 * repository on the IO dispatcher and returns early while the repository is loading.
 * getSelectAlbumChildrenList builds the grid list and posts it to albumChildrenResult, while
 * move2NewAlbum hands the repository the lists that the move produced.
 */
package simple.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.model.AudioItem
import app.gallery.model.FileItem
import app.gallery.model.VideoItem2
import app.gallery.result.ItemsResult
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.ads.insertNativeAdRows
import gallery.repository.getRepositorySuspend
import gallery.repository.SelectAlbumChildrenLoader
import model.selected.SelectedItem
import org.apache.commons.collections4.ListUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectViewModel(application: Application) : BaseViewModel(application) {
    val albumChildrenResult = MutableLiveData<ItemsResult<FileItem>>()
    val albumsLiveData = MutableLiveData<List<AlbumItem>>()
    val mediaItemsLiveData = MutableLiveData<List<MediaItem>>()
    val albumItemsLiveData = MutableLiveData<List<SelectedItem>>()


    /**
     * The result arrives asynchronously in albumChildrenResult; a call made during loading posts
     * nothing, so observers keep their previous value.
     */
    fun getSelectAlbumChildrenList(
        albumItem: AlbumItem?,
        mediaType: Int,
        stepLength: Int,
        spanCount: Int,
        containCameraBtn: Boolean,
        sampleItems: List<VideoItem2>,
        filterOutGif: Boolean
    ) {
        viewModelScope.launch {
            val getRepository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            if (getRepository.isDataLoading()) return@launch
            val original = withContext(Dispatchers.IO) {
                SelectAlbumChildrenLoader(
                    getRepository,
                    albumItem,
                    mediaType
                )()
            }
            val fileItems = ArrayList<FileItem>()
            // GIFs are matched by exact comparison of mimeType2 with image/gif, and selectRejected
            // keeps only the items for which the predicate is false.
            if (filterOutGif) {
                val filters =
                    ListUtils.selectRejected(original) { p0: MediaItem -> TextUtils.equals(p0.mimeType2, "image/gif") }
                fileItems.addAll(filters)
            } else {
                fileItems.addAll(original as Collection<FileItem>)
            }
            // Both prepends insert at index 0, so the camera entry lands ahead of the samples. For
            // example, with two samples, the camera enabled and five media items, the list is
            // AudioItem, sample1, sample2, then the five media: eight entries.
            if (sampleItems.isNotEmpty()) {
                fileItems.addAll(0, sampleItems)
            }
            if (containCameraBtn) {
                fileItems.add(0, AudioItem())
            }
            // An empty list is posted as it is; ad rows are inserted only into a non-empty list.
            var entity = ItemsResult(fileItems, original, 3)
            if (fileItems.isNotEmpty()) {
                // Ad rows are placed using stepLength and spanCount, while the unfiltered original
                // list travels unchanged in the result.
                val i = insertNativeAdRows(fileItems, stepLength, spanCount)
                entity = ItemsResult(i, original, 3)
            }
            // Setting value directly works because viewModelScope resumes on the main thread after
            // the IO switches.
            albumChildrenResult.value = (entity)
        }
    }


    fun move2NewAlbum(albumName: String, mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            val getRepository = withContext(Dispatchers.IO) {
                getApplication<Application>().getRepositorySuspend()
            }
            if (getRepository.isDataLoading()) return@launch
            // This call has no IO switch and runs on the launching dispatcher; its first two
            // returned entries feed replaceItems.
            val splits = getRepository.moveToNewAlbum(albumName, mediaItems, progressListener)
            getRepository.replaceItems(splits[0], splits[1])
        }
    }
}

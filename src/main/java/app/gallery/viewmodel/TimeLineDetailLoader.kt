/*
 * Loads the timeline for one media type on the IO dispatcher and publishes it to shared LiveData
 * in GalleryLiveDataHolder, together with the clicked item's position. The inSelect flag chooses
 * which index holder and which list holder receive the values.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.getRepositorySuspend
import gallery.repository.SortedTimeLineLoader
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TimeLineDetailLoader(
    private val viewModel: GalleryViewModel,
    private val mediaType: Int,
    private val clickItem: MediaItem?,
    private val inSelect: Boolean,
) {
    suspend fun run() {
        val repository = withContext(Dispatchers.IO) {
            viewModel.getApplication<Application>().getRepositorySuspend()
        }
        if (repository.isDataLoading()) return

        val mediaItems = withContext(Dispatchers.IO) {
            SortedTimeLineLoader(repository, mediaType)()
        }
        clickItem?.let {
            // binarySearch relies on mediaItems being ordered by MediaItem.COMPARATOR. A negative
            // result means the clicked item is absent, so no index is published. If the item sits
            // at position 4, then 4 is set.
            val index = Collections.binarySearch(mediaItems, it, MediaItem.COMPARATOR)
            if (index >= 0) {
                if (inSelect) {
                    GalleryLiveDataHolder.mediaTypeLiveData.setValue(index)
                } else {
                    GalleryLiveDataHolder.countLiveData.setValue(index)
                }
            }
        }
        // The list is set after the index.
        if (inSelect) {
            GalleryLiveDataHolder.recycleBinDataLiveData.setValue(mediaItems)
        } else {
            GalleryLiveDataHolder.favoriteDataLiveData.setValue(mediaItems)
        }
    }
}

/*
 * Fetches an album's media items and publishes them to the view model's mediaItems, then may
 * publish a second version with native ad rows inserted. The repository is obtained on the IO
 * dispatcher. Each ItemsResult is passed through countMediaTypes before it is published.
 */
package app.gallery.viewmodel

import android.app.Application
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import gallery.repository.getRepositorySuspend
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery.result.ItemsResult
import app.gallery.model.FileItem
import app.gallery.ads.insertNativeAdRows

class AlbumChildrenLoader(
    private val viewModel: GalleryViewModel,
    private val albumItem: AlbumItem,
    private val containAd: Boolean,
    private val stepLength: Int,
    private val spanCount: Int,
) {
    suspend fun run() {
        val repository = withContext(Dispatchers.IO) {
            viewModel.getApplication<Application>().getRepositorySuspend()
        }
        // Returns without publishing anything while the repository reports that data is still
        // loading.
        if (repository.isDataLoading()) return

        val mediaItems = repository.provideAlbumDetailData(albumItem)
        // A separate ArrayList is built so the list handed to the ad step is not the repository's
        // list.
        val temp = ArrayList<FileItem>(mediaItems)
        val copyItems = ItemsResult(temp, mediaItems, 3)
        viewModel.countMediaTypes(temp, copyItems)
        viewModel.mediaItems.setValue(copyItems)

        // Publish a second list with ad slots inserted
        if (containAd && temp.isNotEmpty()) {
            val itemRes = insertNativeAdRows(temp, stepLength, spanCount)
            val adCopyItems = ItemsResult(itemRes, mediaItems, 3)
            viewModel.countMediaTypes(itemRes, adCopyItems)
            viewModel.mediaItems.setValue(adCopyItems)
        }
    }
}

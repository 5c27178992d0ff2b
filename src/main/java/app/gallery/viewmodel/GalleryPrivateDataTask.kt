/*
 * Builds the private-media list for one media type on Dispatchers.IO, runs it through
 * countMediaTypes and publishes it to mediaItems as an ItemsResult. When ads are wanted and the
 * list is not empty, a second result carrying native ad rows replaces the first.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.model.FileItem
import app.gallery.ads.insertNativeAdRows
import app.gallery.result.ItemsResult
import gallery.repository.PrivateDataLoader
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryPrivateDataTask(
    private val viewModel: GalleryViewModel,
    private val mediaType: Int,
    private val containAd: Boolean,
    private val stepLength: Int,
    private val spanCount: Int
) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        val repository = withContext(Dispatchers.IO) { application.getRepositorySuspend() }
        // Nothing is published while the repository is still loading, so mediaItems keeps its
        // previous value.
        if (repository.isDataLoading()) return
        val dataLoader = withContext(Dispatchers.IO) { PrivateDataLoader(repository, mediaType)() }
        val newList = ArrayList<FileItem>()
        newList.addAll(dataLoader)
        val result = ItemsResult(
            newList, dataLoader, 3
        )
        viewModel.countMediaTypes(newList, result)
        viewModel.mediaItems.value = result
        if (containAd && newList.size > 0) {
            // insertNativeAdRows gets stepLength and spanCount; observers get the ad-free list
            // first, then this one.
            val mediaItems = insertNativeAdRows(newList, stepLength, spanCount)
            val adResult = ItemsResult(mediaItems, dataLoader, 3)
            viewModel.countMediaTypes(mediaItems, adResult)
            viewModel.mediaItems.value = adResult
        }
    }
}

/*
 * Loads recycle-bin media of one type from the repository on Dispatchers.IO, copies it into a
 * list, runs countMediaTypes over it and posts the ItemsResult to mediaItems. With ads enabled and
 * a non-empty list, a version carrying native ad rows is counted and posted afterwards, replacing
 * the first value.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.model.FileItem
import app.gallery.ads.insertNativeAdRows
import app.gallery.result.ItemsResult
import gallery.repository.RecycleBinDataLoader
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryRecyclerBinTask(
    private val viewModel: GalleryViewModel,
    private val mediaType: Int,
    private val containAd: Boolean,
    private val stepLength: Int,
    private val spanCount: Int
) {
    suspend fun load() {
        val application: Application = viewModel.getApplication()
        val repository = withContext(Dispatchers.IO) { application.getRepositorySuspend() }
        // Returns before loading anything while the repository is busy loading, so mediaItems is
        // left unchanged.
        if (repository.isDataLoading()) return
        val dataLoader = withContext(Dispatchers.IO) { RecycleBinDataLoader(repository, mediaType)() }
        val newList = ArrayList<FileItem>()
        // The new ArrayList is a separate object, so countMediaTypes and insertNativeAdRows are not handed the
        // collection the repository returned.
        newList.addAll(dataLoader)
        val result = ItemsResult(newList,
            dataLoader,
            3)
        viewModel.countMediaTypes(newList, result)
        viewModel.mediaItems.value = result
        // An empty list skips the ad pass: with zero items only the plain result is posted.
        if (containAd && newList.size > 0) {
            val mediaItems = insertNativeAdRows(newList, stepLength, spanCount)
            val adResult = ItemsResult(mediaItems,
                dataLoader,
                3)
            viewModel.countMediaTypes(mediaItems, adResult)
            viewModel.mediaItems.value = adResult
        }
    }
}

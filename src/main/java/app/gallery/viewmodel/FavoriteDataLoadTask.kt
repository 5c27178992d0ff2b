/*
 * Loads media of mediaType through FavoriteDataLoader on Dispatchers.IO and publishes it to
 * vm.mediaItems with its image and video counts. When ads are wanted and the list is non-empty, it
 * publishes a second time with native ad rows inserted. Nothing is published while the repository
 * is loading.
 */
package app.gallery.viewmodel

import android.app.Application
import app.gallery.model.FileItem
import app.gallery.ads.insertNativeAdRows
import gallery.repository.FavoriteDataLoader
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery.result.ItemsResult

suspend fun loadFavoriteData(vm: GalleryViewModel, mediaType: Int, containAd: Boolean, stepLength: Int, spanCount: Int) {
    val repository = withContext(Dispatchers.IO) {
        vm.getApplication<Application>().getRepositorySuspend()
    }
    if (repository.isDataLoading()) {
        return
    }
    val mediaItems = withContext(Dispatchers.IO) {
        FavoriteDataLoader(
            repository,
            mediaType
        )()
    }
    val fileList = mutableListOf<FileItem>()
    fileList.addAll(mediaItems)
    val pagedItems = ItemsResult(fileList, mediaItems, 3)
    vm.countMediaTypes(fileList, pagedItems)
    vm.mediaItems.value = pagedItems
    if (containAd && fileList.isNotEmpty()) {
        val fileItems = insertNativeAdRows(fileList, stepLength, spanCount)
        // The second argument stays the ad-free mediaItems, while the counts come from the list
        // with ad rows.
        val fileItemsPagedItems = ItemsResult(fileItems, mediaItems, 3)
        vm.countMediaTypes(fileItems, fileItemsPagedItems)
        vm.mediaItems.value = fileItemsPagedItems
    }
}

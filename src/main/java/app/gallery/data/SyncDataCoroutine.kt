/*
 * Runs one sync pass between the media DAO, the owner's in-memory image and video lists, and the
 * label and location stores. It first refreshes recent entries in the DAO. It then fills image
 * sizes and video metadata concurrently and waits for both to finish. Location and existence work
 * is launched on the owner's scope without being awaited. Label filling covers all media on the
 * first pass and only newly returned items after that. The owner's trashDirty, favoriteDirty and
 * syncing flags carry state between passes.
 */
package app.gallery.data

import app.pinyin.DateFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SyncDataCoroutine(private val owner: DataSourceSync) {

    suspend fun run(coroutineScope: CoroutineScope) {
        var insertImageItems: List<ImageItem> = ArrayList()
        var insertVideoItems: List<VideoItem> = ArrayList()
        val imagesByDate = owner.mediaDao.getImagesByDate(DateFormatter.fifteenDaysAgo)
        owner.mediaDao.replaceImages(imagesByDate)
        val videosByDate = owner.mediaDao.getVideosByDate(DateFormatter.fifteenDaysAgo)
        owner.mediaDao.removeVideos(videosByDate)

        // Both jobs run in the caller's scope and write to these local variables, so the awaits
        // below must finish before the lists are read.
        val imageDatabaseSync = coroutineScope.async {
            insertImageItems = owner.favoriteStore.fillImageSizes(owner.imageList)
        }
        val videoDatabaseSync = coroutineScope.async {
            insertVideoItems = owner.videoTagStore.fillMetadata(owner.videoList)
        }

        imageDatabaseSync.await()
        videoDatabaseSync.await()

        // The flag is captured before it is cleared below, so the launched coroutine still sees
        // the value from this pass.
        val languageChange = owner.trashDirty
        owner.scope.launch {
            val geoProcessed = owner.cloudState?.defaultPrefs?.getBoolean("key_geo_process_success", false) ?: false
            // If cloudState or its prefs are null, geoProcessed is false, so locations are
            // updated.
            if (!geoProcessed || languageChange) {
                owner.mediaLabelStore.updateLocations(languageChange)
            }
        }

        owner.trashDirty = false
        owner.scope.launch { ProcessMediaExistSync(owner).processMediaExist(this) }

        // On the first pass, labels are filled for the whole image list and for favorite videos.
        // Setting favoriteDirty then sends later passes to the incremental branch.
        if (!owner.favoriteDirty) {
            owner.scope.launch {
                val video2 = ArrayList<VideoItem>()
                video2.addAll(owner.albumSyncStore.repository.getFavoriteVideos())
                val temVideo: List<VideoItem> = owner.albumSyncStore.fillMetadata(video2)
                owner.albumSyncStore.dataSource.updateMemoryCache(temVideo)
            }
            owner.labelStore.fillImageSizes(owner.imageList)
            owner.favoriteDirty = true
            owner.progressCallback?.onChanged()
        } else {
            val eImages = insertImageItems.isNotEmpty()
            val eVideos = insertVideoItems.isNotEmpty()
            // A job starts only when its list has items, and onChanged fires only if at least one
            // list had items.
            val imageLabelSync = if (eImages) {
                coroutineScope.async {
                    owner.labelStore.fillImageSizes(insertImageItems)
                    insertImageItems
                }
            } else null
            val videoLabelSync = if (eVideos) {
                coroutineScope.async { owner.albumSyncStore.fillMetadata(insertVideoItems) }
            } else null
            imageLabelSync?.await()
            videoLabelSync?.await()
            if (eImages || eVideos) owner.progressCallback?.onChanged()
        }

        // syncing is cleared before resolveLocations runs, while this coroutine is still working.
        owner.syncing = false
        owner.mediaLabelStore.resolveLocations(insertImageItems, insertVideoItems)
    }
}

/*
 * Loads images and videos from the media store at the same time, then refreshes the stores built
 * from them and publishes the lists. preload runs both cursor queries as async jobs in the
 * caller's scope and waits for both. A query that throws or returns null falls back to the list
 * the data source already holds. If the cloud state reports a language change, it flags several
 * stores to rebuild. It then runs album syncing and video tag scanning while dates are processed
 * on the IO dispatcher, and writes the lists and finished flags only after all three are done.
 */
package app.gallery.data

import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * dataSource is both the input (resolver, stores, current lists) and the output of preload, which
 * writes the new lists back into it.
 */
class PreloadDataCoroutine(
    private val dataSource: DataSourceSync, private val startTime: Long
) {

    /**
     * Suspends until every job it starts has finished; the jobs are children of the given scope,
     * so cancelling that scope cancels the queries too.
     */
    suspend fun preload(scope: CoroutineScope) {
        val imageTask = scope.async {
            val resolver = dataSource.resolver
            val imageCursor = try {
                // An exception here is printed and treated like a null cursor, so the task yields
                // null rather than failing preload.
                resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.PROJECTION, null, null, "datetaken DESC, _id DESC")
            } catch (e: Exception) { e.printStackTrace(); null }

            if (imageCursor != null) {
                val newImages = mutableListOf<ImageItem>()
                while (imageCursor.moveToNext()) {
                    // Rows for which fromCursor returns null are skipped, so the list can be
                    // shorter than the cursor's row count.
                    val item = ImageItem.CREATOR.fromCursor(imageCursor, false) ?: continue
                    newImages.add(item)
                }
                // Reset the cached column indexes for the next query
                ImageItem.columnIndex0 = -1; ImageItem.columnIndex1 = -1; ImageItem.columnIndex2 = -1; ImageItem.columnIndex3 = -1
                ImageItem.columnIndex4 = -1; ImageItem.columnIndex5 = -1; ImageItem.columnIndex6 = -1; ImageItem.columnIndex7 = -1
                ImageItem.columnIndex8 = -1; ImageItem.columnIndex9 = -1; ImageItem.columnIndex10 = -1; ImageItem.columnIndex11 = -1
                ImageItem.columnIndex12 = -1; ImageItem.columnIndex13 = -1
                // The list is sorted again with MediaItem.COMPARATOR, so its final order comes
                // from that comparator and not from the query's sort clause.
                Collections.sort(newImages, MediaItem.COMPARATOR)
                imageCursor.close()
                newImages
            } else null
        }

        val videoTask = scope.async {
            val resolver = dataSource.resolver
            val videoCursor = try {
                resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoItem.PROJECTION, null, null, "datetaken DESC, _id DESC")
            } catch (e: Exception) { e.printStackTrace(); null }

            if (videoCursor != null) {
                val newVideos = mutableListOf<VideoItem>()
                while (videoCursor.moveToNext()) {
                    val item = VideoItem.CREATOR.fromCursor(videoCursor, false) ?: continue
                    newVideos.add(item)
                }
                // Reset the cached column indexes for the next query
                VideoItem.columnIndex0 = -1; VideoItem.columnIndex1 = -1; VideoItem.columnIndex2 = -1; VideoItem.columnIndex3 = -1
                VideoItem.columnIndex4 = -1; VideoItem.columnIndex5 = -1; VideoItem.columnIndex6 = -1; VideoItem.columnIndex7 = -1
                VideoItem.columnIndex8 = -1; VideoItem.columnIndex9 = -1; VideoItem.columnIndex10 = -1; VideoItem.columnIndex11 = -1
                VideoItem.columnIndex12 = -1; VideoItem.columnIndex13 = -1; VideoItem.columnIndex14 = -1; VideoItem.columnIndex15 = -1
                VideoItem.columnIndex16 = -1; VideoItem.columnIndex17 = -1
                Collections.sort(newVideos, MediaItem.COMPARATOR)
                videoCursor.close()
                newVideos
            } else null
        }

        // Both queries must finish before this point, because the later jobs read their lists. If
        // a query threw, the earlier list is kept.
        val images = imageTask.await() ?: dataSource.imageList
        val videos = videoTask.await() ?: dataSource.videoList

        val cState = dataSource.cloudState
        // A null cloudState counts as no language change.
        val isLanguageChanged = cState?.isLanguageChanged() ?: false
        // trashDirty is written on every run, so it is set back to false when the language is
        // unchanged.
        dataSource.trashDirty = isLanguageChanged
        if (isLanguageChanged) {
            val ops = dataSource.albumStore

            ops.forceRefresh = true
            dataSource.imageTagStore.forceUpdate = true
            dataSource.imageMemoryStore.force = true
            dataSource.videoMemoryStore.force = true
            dataSource.mediaCountStore.force = true
            dataSource.albumSortStore.force = true
            dataSource.albumOrderStore.force = true
            dataSource.albumVisibilityStore.force = true

            val state = dataSource.cloudState
            if (state != null) {
                // The current language is saved only when cloudState is non-null, and apply writes
                // it asynchronously.
                val prefs = state.defaultPrefs
                val edit = prefs.edit()
                edit.putString("key_prefs_current_language", Locale.getDefault().language)
                edit.apply()
            }
        }

        "preloadData ---> Load media store success  " + (System.currentTimeMillis() - startTime)

        // These two jobs run at the same time as the date processing below, and each returns the
        // same list it was given.
        val dbImageJob = scope.async {
            dataSource.albumStore.syncWithMediaStore(images)
            images
        }

        val dbVideoJob = scope.async {
            dataSource.imageTagStore.scanVideos(videos)
            videos
        }

        // withContext suspends until processDate and any children it starts in this scope have
        // finished.
        withContext(Dispatchers.IO) { ProcessDateSync(dataSource).processDate(this, images, videos) }

        // await rethrows a failure from either job, in which case the lists and flags below are
        // left unchanged.
        dbImageJob.await()
        dbVideoJob.await()

        // The lists are assigned only once they are built, sorted and dated, so readers never see
        // a partial list, nor items without the date keys that the timeline groups by.
        dataSource.imageList = images
        dataSource.videoList = videos

        // Both flags are set together after both lists, even when a query failed and the old list
        // was kept.
        dataSource.imageLoadFinished = true
        dataSource.videoLoadFinished = true
    }
}

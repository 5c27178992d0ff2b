/*
 * Wraps the shared DataSourceSync in suspend calls that move its work onto Dispatchers.IO, and
 * builds album lists and timeline sections from the data it holds. Construction opens the Room
 * database with the migration chain, gets or creates the single GalleryRepository under a lock and
 * reuses its DataSourceSync, then fills SpanLayout's span table from the screen size. Most methods
 * pass straight through. provideAlbumData and provideTimeLineData build their own lists from the
 * album processor and from dataSource's image and video lists. Cache updates and reload requests
 * arrive through the DataSyncListener overrides, and change notices leave through
 * GalleryChangeListener as EventBus events.
 */
package gallery.repository

import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.album.AlbumDataProcessor
import app.album.AlbumIdAscComparator
import app.album.AlbumIdDescComparator
import sort.SortManager
import app.data.media.MediaDataSource
import app.gallery.data.ChangeListener
import app.gallery.data.DataSourceSync
import app.gallery.data.DataSyncListener
import app.gallery.data.SyncCallback
import app.gallery.data.SyncLifecycleListener
import app.gallery.data.TrashQuery
import app.gallery.grouping.MediaGrouper
import app.gallery.grouping.TimeLineComparator
import app.gallery.model.FileItem
import app.gallery.model.SortableKey
import app.media.saver.MediaSaver
import app.pinyin.DateFormatter
import app.pinyin.SpanLayout
import app.pinyin.StoragePaths
import app.pinyin.ViewModelCoroutineScope
import app.security.SecurePreferences
import com.fenvaro.photos.gallery.data.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import gallery.geo.TimeLocationGrouper
import home.events.MemoryUpdatedEvent
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap
import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang3.time.DateUtils
import org.greenrobot.eventbus.EventBus

/**
 * Several instances can exist, each with its own database and dao. All of them take dataSource
 * from GalleryRepository.instance, so they share the DataSourceSync built by whichever instance
 * created that repository first.
 */
class GalleryRepository2(val context: Context) : DataSyncListener {
    /**
     * Declared before the init block, so Kotlin has already built it when init passes it into a
     * new GalleryRepository. It is used there only when no GalleryRepository exists yet.
     */
    val observer = GalleryChangeListener()
    val database: AppMediaDatabase
    /**
     * Taken from this instance's database in init. It reaches DataSourceSync only when this
     * instance is the one that creates the GalleryRepository.
     */
    val dao: MediaDataSource
    /**
     * Assigned in init from the shared GalleryRepository, so it may carry another instance's
     * context, dao and observer.
     */
    val dataSource: DataSourceSync

    /**
     * Like the other suspend wrappers here, it runs the DataSourceSync call on Dispatchers.IO and
     * returns the result unchanged. The nullable callback is passed through as given.
     */
    suspend fun restoreFromPrivateAlbum(mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.restoreFromPrivateAlbum(mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.restoreTrashedFeatureItems(mediaItems)
        }
    }

    /**
     * Copies a cached image file into a gallery folder through MediaSaver. Cached videos, a null
     * path2 and a missing file copy nothing, but still reach the saver.listener?.endSync() call at
     * the end.
     */
    suspend fun saveCacheFileToGallery(mediaItem: MediaItem, savePath: String?, callback: SyncLifecycleListener?) {
        withContext(Dispatchers.IO) {
            // The saver is built from dataSource's application context and resolver rather than
            // this instance's context, and the callback becomes its listener argument.
            val saver = MediaSaver(dataSource.mApplicationContext, dataSource.resolver, callback)
            val dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
            val separator = File.separator
            val defaultDir = dcimDir + separator + "Gallery"
            // A non-null savePath replaces the whole target directory. Otherwise the target is a
            // Gallery folder under public DCIM, for example <DCIM>/Gallery/IMG_1.jpg for a source
            // named IMG_1.jpg.
            val targetDir = savePath ?: defaultDir
            // Only CacheImageItem gets copied. Other MediaItem types fall through to endSync with
            // nothing written.
            if (mediaItem is CacheImageItem) {
                val path = mediaItem.path2
                if (path != null) {
                    val file = File(path)
                    if (file.exists()) {
                        // The file is opened twice because decodeStream consumes the first stream.
                        // The second stream gives the saver the raw bytes to copy.
                        val stream = FileInputStream(file)
                        val bitmap = BitmapFactory.decodeStream(stream)
                        stream.close()
                        val input = FileInputStream(file)
                        // The copy keeps the source file name, since FilenameUtils.getName takes
                        // the last path segment.
                        val targetPath = targetDir + separator + FilenameUtils.getName(path)
                        try {
                            // Scoped storage goes through insertPendingImage and older layouts
                            // through saveImageFile. Both get the decoded bitmap and the fresh
                            // input stream.
                            val uri: Uri? = if (StoragePaths.isScopedStorage) {
                                saver.insertPendingImage(targetPath, mediaItem.mimeType, bitmap, input)
                            } else {
                                saver.saveImageFile(targetPath, mediaItem.mimeType, bitmap, input)
                            }
                            // When no Uri comes back, the target path is handed to
                            // MediaScannerConnection so the media store can index it. The null
                            // callback means the scan result is not awaited.
                            if (uri == null) {
                                MediaScannerConnection.scanFile(saver.context, arrayOf(targetPath),
                                        arrayOf(mediaItem.mimeType), null)
                            }
                            // isSaved is set once the insert returns without throwing, whether or
                            // not a Uri came back. IOException and IllegalArgumentException leave
                            // it unset; both outcomes end in endSync below.
                            saver.enabled = true
                        } catch (e: IOException) {
                        } catch (e: IllegalArgumentException) {
                        }
                        input.close()
                    }
                }
            } else if (mediaItem is CacheVideoItem) {
                // Cached videos are not copied to the gallery.
            }
            if (saver.enabled) {
                saver.listener?.endSync()
            } else {
                saver.listener?.endSync()
            }
        }
    }

    /**
     * The isAddFavorite flag goes through to add2Favorite as given, so the same call serves both
     * directions.
     */
    suspend fun addToFavorite(mediaItems: List<MediaItem>, isAddFavorite: Boolean, onProgressUpdateListener: SyncCallback?) {
        withContext(Dispatchers.IO) {
            dataSource.add2Favorite(mediaItems, isAddFavorite, onProgressUpdateListener)
        }
    }

    /**
     * Items whose parent directory equals StoragePaths.screenshots are not counted. The check runs
     * on the caller's dispatcher before any switch to IO. For example, a path2 of /a/b/c.jpg
     * yields /a/b for the comparison.
     */
    suspend fun addMediaClickTimes(mediaItem: MediaItem) {
        val dirPath = FilenameUtils.getFullPathNoEndSeparator(mediaItem.path2)
        if (dirPath == StoragePaths.screenshots) {
            return
        }
        withContext(Dispatchers.IO) { dataSource.addMediaClickTimes(mediaItem) }
    }

    suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.confirmMoveMediaToPrivate(mediaItems)
        }
    }

    suspend fun copyToExistAlbum(target: AlbumItem, mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?) {
        withContext(Dispatchers.IO) {
            dataSource.copy2ExistAlbum(target, mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun copyToNewAlbum(newAlbumName: String, mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback) {
        withContext(Dispatchers.IO) {
            dataSource.copy2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Reports loading until both the image and the video load flags in dataSource are true. If
     * either is still false, the result is true.
     */
    fun isDataLoading(): Boolean {
        val loading = !(dataSource.imageLoadFinished && dataSource.videoLoadFinished)
        return loading
    }

    suspend fun deleteMediaForever(mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?) {
        withContext(Dispatchers.IO) {
            dataSource.deleteMediaForever(mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun markMediaTrashed(mediaList: List<MediaItem>) {
        withContext(Dispatchers.IO) {
            dataSource.markMediaTrashed(mediaList)
        }
    }

    /**
     * Returns move2ExistAlbum's list of lists unchanged. Its grouping is decided by
     * DataSourceSync.
     */
    suspend fun moveToExistAlbum(albumItem: AlbumItem, mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?): List<List<MediaItem>> {
        return withContext(Dispatchers.IO) {
            dataSource.move2ExistAlbum(albumItem, mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun moveToNewAlbum(newAlbumName: String, mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback): List<List<MediaItem>> {
        return withContext(Dispatchers.IO) {
            dataSource.move2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun moveToPrivateAlbum(mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.move2PrivateAlbum(mediaItems, onProgressUpdateListener)
        }
    }

    suspend fun moveMediaToTrash(mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?) {
        withContext(Dispatchers.IO) {
            dataSource.moveMediaToTrash(mediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Builds one of eighteen album layouts chosen by albumMode (0 to 17); any other value gives an
     * empty list, and mediaType is never read. Several modes mutate the AlbumItems held by the
     * processor (selectable, isTop, topTime) and its albumsById map. Modes 11, 12, 13 and 17 read
     * pin rows from the DAO, and 11, 12 and 17 write unmatched rows back.
     */
    suspend fun provideAlbumData(albumMode: Int, mediaType: Int, sortManager: SortManager?): List<AlbumItem> {
        return withContext(Dispatchers.IO) {
            // Every mode reads from this one processor. Most call getAlbumItems() repeatedly, so
            // they depend on it returning the same list each time.
            val processor: AlbumDataProcessor = dataSource.createDataProvider()
            // Returned for any albumMode outside 0 to 17.
            val defaultResult = ArrayList<AlbumItem>()
            // Declared outside the when so that modes 11 and 17 can assign it while scanning.
            // Every other mode leaves it null.
            var cameraAlbum: AlbumItem? = null
            val albums: List<AlbumItem> = when (albumMode) {
                0 -> processor.getAlbumHeaders(false, true)
                // Takes the first five non-camera albums in processor order and, if more remain,
                // appends one entry named after the sixth. For example, 8 non-camera albums give 5
                // albums plus 1 collapsed entry, while exactly 5 give no collapsed entry.
                1 -> {
                    val result = ArrayList<AlbumItem>()
                    val others = ArrayList<AlbumItem>()
                    val size = processor.getAlbumItems().size
                    var count = 0
                    for (i in 0 until size) {
                        val album = processor.getAlbumItems()[i]
                        val path = album.albumPath
                        // Camera albums are left out entirely here and do not use up one of the
                        // five slots.
                        if (path != null && path == StoragePaths.camera) {
                            continue
                        }
                        if (count < 5) {
                            count++
                            result.add(album)
                        } else {
                            others.add(album)
                        }
                    }
                    // Albums beyond the first five are collapsed into one entry.
                    if (others.size > 0) {
                        // The collapsed entry has zero counts and the literal text "null" as its
                        // path, not a Kotlin null. Only its name comes from a real album.
                        result.add(AlbumItem(5, others[0].albumName, "null", AtomicInteger(0), AtomicInteger(0)))
                    }
                    result
                }
                // Returns what mode 1 collapses: camera albums and the first five others are
                // skipped, and the rest are returned. For example, 8 non-camera albums give the
                // last 3, and five or fewer give an empty list.
                2 -> {
                    val result = ArrayList<AlbumItem>()
                    val size = processor.getAlbumItems().size
                    var count = 0
                    for (i in 0 until size) {
                        val album = processor.getAlbumItems()[i]
                        val path = album.albumPath
                        if (path != null && path == StoragePaths.camera) {
                            continue
                        }
                        if (count < 5) {
                            count++
                        } else {
                            result.add(album)
                        }
                    }
                    result
                }
                // Returns the processor's own list after sortAlbums. Any value sortAlbums returns
                // is discarded, so the order is whatever that list holds afterwards.
                3 -> {
                    processor.sortAlbums(processor.getAlbumItems(), sortManager)
                    processor.getAlbumItems()
                }
                // Modes 4 to 9 delegate to the processor. Modes 5, 7 and 9 ask getRemainingAlbums
                // for what follows the first five; 5 and 9 make the same call, and 6 and 7 pass no
                // sortManager.
                4 -> processor.buildAlbumList(sortManager)
                5 -> processor.getRemainingAlbums(sortManager, 5)
                6 -> processor.buildAlbumList(null)
                7 -> processor.getRemainingAlbums(null, 5)
                8 -> processor.getAlbumListWithAll(true, sortManager)
                9 -> processor.getRemainingAlbums(sortManager, 5)
                // Takes getAlbumListWithAll(false, …) and appends four fixed entries in this
                // order: 19, 8, 4 carrying the two trash counts, and 18 carrying the storage size
                // text.
                10 -> {
                    val result = processor.getAlbumListWithAll(false, sortManager).toMutableList()
                    // Under scoped storage both counts are the sizes of TrashQuery's media store
                    // results. Otherwise they come from DAO counts with
                    // DateFormatter.fifteenDaysAgo as the argument.
                    val imageCount = if (StoragePaths.isScopedStorage) TrashQuery.queryTrashedImages(processor.mContentResolver).size else processor.mAppMediaDao.countVideosByDate(DateFormatter.fifteenDaysAgo)
                    val videoCount = if (StoragePaths.isScopedStorage) TrashQuery.queryTrashedVideos(processor.mContentResolver).size else processor.mAppMediaDao.countImagesByAlbum(DateFormatter.fifteenDaysAgo)
                    // Built with null name and path, unlike the other fixed entries, which use the
                    // text "null".
                    val firstItem = AlbumItem(19, null, null, AtomicInteger(0), AtomicInteger(0))
                    result.add(firstItem)
                    result.add(AlbumItem(8, "null", "null", AtomicInteger(0), AtomicInteger(0)))
                    result.add(AlbumItem(4, "null", "null", AtomicInteger(imageCount), AtomicInteger(videoCount)))
                    val stateAlbum = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    // The size text is set only when totalFileSize is non-zero. For example,
                    // fileSizeStr "1.5" with unit "GB" gives albumPath "1.5GB"; at zero the path
                    // stays "null".
                    val state = processor.mCleanProcessor.folderStore
                    if (state.totalFileSize != 0L) {
                        stateAlbum.albumPath = state.fileSizeStr + state.unit
                    }
                    result.add(stateAlbum)
                    result
                }
                // Builds the longest layout. It has a top block (camera, all media, videos,
                // screenshots, and entry 3 built from two DAO lists), then divider 16, then up to
                // five regular albums with pinned ones first, then one overflow entry, and finally
                // entries 19, 4 and 18. Camera and screenshot albums never appear among the
                // regular albums.
                11 -> {
                    val result = ArrayList<AlbumItem>()
                    val top = ArrayList<AlbumItem>()
                    // With no media, the top block is skipped and the list starts at the divider.
                    // Regular albums and the trailing entries still follow.
                    if (!processor.mediaItems.isEmpty()) {
                        val size = processor.getAlbumItems().size
                        var screenshotAlbum: AlbumItem? = null
                        for (i in 0 until size) {
                            val album = processor.getAlbumItems()[i]
                            val path = album.albumPath
                            if (path != null && path == StoragePaths.camera) {
                                cameraAlbum = album
                                continue
                            }
                            if (path != null) {
                                if (cameraAlbum == null && TextUtils.equals(path, StoragePaths.camera)) {
                                    cameraAlbum = album
                                    continue
                                }
                                if (screenshotAlbum == null && TextUtils.equals(path, StoragePaths.screenshots)) {
                                    screenshotAlbum = album
                                }
                            }
                        }
                        // The camera album opens the top block when one was found. Nothing here
                        // marks it selectable.
                        if (cameraAlbum != null) {
                            top.add(0, cameraAlbum)
                        }
                        // Counts come from the processor's image and video lists. The cover is
                        // mediaItems[0], which the isEmpty check above keeps in range.
                        val allAlbum = AlbumItem(1, "null", "null", AtomicInteger(processor.imageItems.size),
                                AtomicInteger(processor.videoItems.size))
                        allAlbum.cover = processor.mediaItems[0]
                        top.add(allAlbum)
                        // Stores the built entry in the processor's albumsById under its bucketId,
                        // which is a side effect of building this list. The video entry below is
                        // stored the same way.
                        processor.albumsById.put(allAlbum.bucketId, allAlbum)
                        if (processor.videoItems.size > 0) {
                            val videoAlbum = AlbumItem(2, "null", "null", AtomicInteger(0),
                                    AtomicInteger(processor.videoItems.size))
                            videoAlbum.cover = processor.videoItems[0]
                            top.add(videoAlbum)
                            processor.albumsById.put(videoAlbum.bucketId, videoAlbum)
                        }
                        if (screenshotAlbum != null) {
                            top.add(screenshotAlbum)
                        }
                        // Entry 3 counts getCachedImages and getVideos from the DAO. The merged
                        // list is sorted with MediaItem.TIME_COMPARATOR and its first element
                        // becomes the cover; there is no cover when both lists are empty.
                        val favorites = ArrayList<MediaItem>()
                        val images = processor.mAppMediaDao.getCachedImages()
                        val videos = processor.mAppMediaDao.getVideos()
                        val favoriteAlbum = AlbumItem(3, "null", "null", AtomicInteger(images.size),
                                AtomicInteger(videos.size))
                        favorites.addAll(images)
                        favorites.addAll(videos)
                        Collections.sort(favorites, MediaItem.TIME_COMPARATOR)
                        if (!favorites.isEmpty()) {
                            favoriteAlbum.cover = favorites[0]
                        }
                        top.add(favoriteAlbum)
                    }
                    result.addAll(top)
                    // Divider between the top block and the regular albums. It is added even when
                    // the top block was skipped.
                    result.add(AlbumItem(16, null, null, AtomicInteger(0), AtomicInteger(0)))
                    // Sorting happens after the top-block scan. So the camera and screenshot picks
                    // above come from the unsorted order, while pinned and unpinned below keep the
                    // sorted order.
                    processor.sortAlbums(processor.getAlbumItems(), sortManager)
                    val size = processor.getAlbumItems().size
                    val topAlbums = processor.mAppMediaDao.getAlbums().toMutableList()
                    val pinned = ArrayList<AlbumItem>()
                    val unpinned = ArrayList<AlbumItem>()
                    // Every album except camera and screenshots is marked selectable and lands in
                    // exactly one of pinned or unpinned.
                    for (i in 0 until size) {
                        val album = processor.getAlbumItems()[i]
                        val path = album.albumPath
                        if (path != null) {
                            if (TextUtils.equals(path, StoragePaths.screenshots) || TextUtils.equals(path, StoragePaths.camera)) {
                                continue
                            }
                        }
                        album.selectable = true
                        val isTop: Boolean
                        if (!topAlbums.isEmpty()) {
                            // Collections.binarySearch needs topAlbums in ascending order under
                            // its comparison with SortableKey. If getAlbums returns another order,
                            // a pinned album can read as unpinned. A non-negative index marks a
                            // match.
                            val index = Collections.binarySearch(topAlbums, SortableKey(album.bucketId.toLong()))
                            isTop = index >= 0
                            album.isTop = isTop
                            if (isTop) {
                                album.topTime = topAlbums[index].extra
                                // Each match is removed so it cannot match twice. The removal
                                // keeps the list sorted for the later searches.
                                topAlbums.removeAt(index)
                            }
                        } else {
                            isTop = false
                        }
                        if (isTop) {
                            pinned.add(album)
                        } else {
                            unpinned.add(album)
                        }
                    }
                    // Pinned entries whose album no longer exists are removed.
                    if (!topAlbums.isEmpty()) {
                        processor.mAppMediaDao.updateAlbums(topAlbums)
                    }
                    if (pinned.size > 1) {
                        // Only pinned albums are reordered here. Unpinned ones keep the order
                        // sortAlbums gave them.
                        pinned.sortWith(AlbumIdAscComparator<AlbumItem>())
                    }
                    val shown = ArrayList<AlbumItem>()
                    val more = ArrayList<AlbumItem>()
                    // There are five slots, and pinned albums fill them first. For example, 2
                    // pinned and 7 unpinned show 2 pinned plus 3 unpinned and leave 4 unpinned in
                    // more. With 6 pinned and 3 unpinned, the first 5 pinned are shown and 1
                    // pinned plus 3 unpinned go to more.
                    if (pinned.size < 5) {
                        shown.addAll(pinned)
                        val remain = 5 - pinned.size
                        if (unpinned.size > remain) {
                            shown.addAll(unpinned.subList(0, remain))
                            more.addAll(unpinned.subList(remain, unpinned.size))
                        } else {
                            shown.addAll(unpinned)
                        }
                    } else {
                        shown.addAll(pinned.subList(0, 5))
                        more.addAll(pinned.subList(5, pinned.size))
                        more.addAll(unpinned)
                    }
                    val moreSize = more.size
                    // A single leftover album is shown as itself, so the regular part can hold six
                    // real albums.
                    if (moreSize == 1) {
                        shown.add(more[0])
                    } else if (more.size > 1) {
                        // The overflow entry takes the first leftover's name and the leftover
                        // count. Its covers come from the first four leftovers that have one, and
                        // nameBuffer joins every leftover's display name with commas. For example,
                        // 6 leftovers A to F give at most 4 covers, the names "A,B,C,D,E,F" and
                        // otherCount 2.
                        val otherAlbum = OtherAlbumItem(more[0].albumName, AtomicInteger(moreSize), AtomicInteger(0))
                        shown.add(otherAlbum)
                        val covers = ArrayList<MediaItem>()
                        var index = 0
                        for (album in more) {
                            if (index < 4) {
                                val cover = album.cover
                                if (cover != null) {
                                    covers.add(cover)
                                }
                            }
                            otherAlbum.nameBuffer.append(album.getDisplayName(processor.context))
                            if (index < moreSize - 1) {
                                otherAlbum.nameBuffer.append(",")
                            }
                            index++
                        }
                        otherAlbum.replaceItems(covers)
                        if (moreSize > 4) {
                            otherAlbum.otherCount = moreSize - 4
                        }
                    }
                    // The trailing entries follow mode 10 without its entry 8: 19, then 4 with the
                    // trash counts, then 18 with the storage text.
                    shown.add(AlbumItem(19, null, null, AtomicInteger(0), AtomicInteger(0)))
                    val imageCount = if (StoragePaths.isScopedStorage) TrashQuery.queryTrashedImages(processor.mContentResolver).size else processor.mAppMediaDao.countVideosByDate(DateFormatter.fifteenDaysAgo)
                    val videoCount = if (StoragePaths.isScopedStorage) TrashQuery.queryTrashedVideos(processor.mContentResolver).size else processor.mAppMediaDao.countImagesByAlbum(DateFormatter.fifteenDaysAgo)
                    shown.add(AlbumItem(4, "null", "null", AtomicInteger(imageCount), AtomicInteger(videoCount)))
                    val stateAlbum = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    val state = processor.mCleanProcessor.folderStore
                    if (state.totalFileSize != 0L) {
                        stateAlbum.albumPath = state.fileSizeStr + state.unit
                    }
                    shown.add(stateAlbum)
                    result.addAll(shown)
                    result
                }
                // Uses the same camera and screenshot exclusion, pin lookup and DAO write-back as
                // mode 11, but returns only the overflow part.
                12 -> {
                    val size = processor.getAlbumItems().size
                    processor.sortAlbums(processor.getAlbumItems(), sortManager)
                    val topAlbums = processor.mAppMediaDao.getAlbums().toMutableList()
                    val pinned = ArrayList<AlbumItem>()
                    val unpinned = ArrayList<AlbumItem>()
                    for (i in 0 until size) {
                        val album = processor.getAlbumItems()[i]
                        val path = album.albumPath
                        if (path != null) {
                            if (TextUtils.equals(path, StoragePaths.screenshots) || TextUtils.equals(path, StoragePaths.camera)) {
                                continue
                            }
                        }
                        album.selectable = true
                        val isTop: Boolean
                        if (!topAlbums.isEmpty()) {
                            val index = Collections.binarySearch(topAlbums, SortableKey(album.bucketId.toLong()))
                            isTop = index >= 0
                            album.isTop = isTop
                            if (isTop) {
                                album.topTime = topAlbums[index].extra
                                topAlbums.removeAt(index)
                            }
                        } else {
                            isTop = false
                        }
                        if (isTop) {
                            pinned.add(album)
                        } else {
                            unpinned.add(album)
                        }
                    }
                    if (!topAlbums.isEmpty()) {
                        processor.mAppMediaDao.updateAlbums(topAlbums)
                    }
                    if (pinned.size > 1) {
                        pinned.sortWith(AlbumIdAscComparator<AlbumItem>())
                    }
                    // Only the albums that do not fit into the first five are returned.
                    val result = ArrayList<AlbumItem>()
                    // Same five-slot split as mode 11, returning what would not fit. Here the
                    // pinned order comes from AlbumIdAscComparator, as in mode 11, so that comparator decides which
                    // pinned albums fall past the fifth slot. Example: 2 pinned and 7 unpinned
                    // return unpinned 3 to 6. Five or fewer albums give an empty list.
                    if (pinned.size < 5) {
                        val remain = 5 - pinned.size
                        if (unpinned.size > remain) {
                            result.addAll(unpinned.subList(remain, unpinned.size))
                        }
                    } else {
                        result.addAll(pinned.subList(5, pinned.size))
                        result.addAll(unpinned)
                    }
                    result
                }
                // Opens with four fixed entries (18, 4, 8, 6), followed by pinned albums and then
                // unpinned ones. Unlike modes 11 and 12, camera and screenshot albums are included
                // and unmatched pin rows are not written back.
                13 -> {
                    val result = ArrayList<AlbumItem>()
                    val stateAlbum = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    result.add(stateAlbum)
                    val state = processor.mCleanProcessor.folderStore
                    if (state.totalFileSize != 0L) {
                        // In this mode the size text goes into albumName. The other modes set
                        // albumPath.
                        stateAlbum.albumName = state.fileSizeStr + state.unit
                    }
                    result.add(AlbumItem(4, "null", "null", AtomicInteger(0), AtomicInteger(0)))
                    result.add(AlbumItem(8, "null", "null", AtomicInteger(0), AtomicInteger(0)))
                    result.add(AlbumItem(6, "null", "null", AtomicInteger(0), AtomicInteger(0)))
                    val unpinned = ArrayList<AlbumItem>()
                    val topAlbums = processor.mAppMediaDao.getAlbums().toMutableList()
                    val pinned = ArrayList<AlbumItem>()
                    // Each album is marked selectable before the pin lookup, including camera and
                    // screenshot albums.
                    for (album in processor.getAlbumItems()) {
                        album.selectable = true
                        val isTop: Boolean
                        if (!topAlbums.isEmpty()) {
                            val index = Collections.binarySearch(topAlbums, SortableKey(album.bucketId.toLong()))
                            isTop = index >= 0
                            album.isTop = isTop
                            if (isTop) {
                                album.topTime = topAlbums[index].extra
                                topAlbums.removeAt(index)
                            }
                        } else {
                            isTop = false
                        }
                        if (isTop) {
                            pinned.add(album)
                            continue
                        }
                        unpinned.add(album)
                    }
                    // queryMedia(1) supplies the media for entry 3, and if it returns none, no
                    // entry 3 is added. totalSize sums the item sizes, the cover and timestamp
                    // come from the first item, and getAlbum(3) decides whether the entry joins
                    // pinned.
                    val favorites = processor.queryMedia(1)
                    if (favorites.size > 0) {
                        val favoriteAlbum = AlbumItem(3, "null", "null", AtomicInteger(favorites.size),
                                AtomicInteger(0))
                        for (media in favorites) {
                            favoriteAlbum.totalSize += media.size
                        }
                        favoriteAlbum.selectable = true
                        val cover = favorites[0]
                        favoriteAlbum.cover = cover
                        favoriteAlbum.timestamp = cover.timestamp
                        val topAlbum = processor.mAppMediaDao.getAlbum(3)
                        if (topAlbum != null) {
                            favoriteAlbum.isTop = true
                            favoriteAlbum.topTime = topAlbum.extra
                            pinned.add(favoriteAlbum)
                        } else {
                            unpinned.add(favoriteAlbum)
                        }
                    }
                    // Only unpinned albums, including entry 3 when it is unpinned, are ordered by
                    // sortManager. Pinned ones use AlbumIdDescComparator.
                    processor.sortAlbums(unpinned, sortManager)
                    if (pinned.size > 1) {
                        pinned.sortWith(AlbumIdDescComparator<AlbumItem>())
                    }
                    // Index 4 is right after the four fixed entries, so pinned albums sit ahead of
                    // unpinned ones. For example, 2 pinned and 3 unpinned give 4 + 2 + 3 = 9
                    // entries.
                    result.addAll(4, pinned)
                    result.addAll(unpinned)
                    result
                }
                // Camera albums go to the front, each inserted at index 0, so when there are
                // several, the last one found comes first. Camera albums are not marked
                // selectable. All other albums are marked selectable, sorted by sortManager and
                // appended.
                14 -> {
                    val result = ArrayList<AlbumItem>()
                    val others = ArrayList<AlbumItem>()
                    for (album in processor.getAlbumItems()) {
                        val path = album.albumPath
                        if (path != null && path == StoragePaths.camera) {
                            result.add(0, album)
                            continue
                        }
                        album.selectable = true
                        others.add(album)
                    }
                    processor.sortAlbums(others, sortManager)
                    result.addAll(others)
                    result
                }
                // Lists the album headers, then entry 18 with the storage text, then divider 7,
                // then buildSortedAlbums with sortManager.
                15 -> {
                    val result = ArrayList<AlbumItem>()
                    result.addAll(processor.getAlbumHeaders(false, true))
                    val stateAlbum = AlbumItem(18, "null", "null", AtomicInteger(0), AtomicInteger(0))
                    val state = processor.mCleanProcessor.folderStore
                    if (state.totalFileSize != 0L) {
                        stateAlbum.albumPath = state.fileSizeStr + state.unit
                    }
                    result.add(stateAlbum)
                    result.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
                    result.addAll(processor.buildSortedAlbums(sortManager))
                    result
                }
                // With media present, the list opens with the all-media entry, the video entry
                // when there are videos, and the camera album. Divider 7 and
                // buildSortedAlbums(null) follow whether or not media is present.
                16 -> {
                    val result = ArrayList<AlbumItem>()
                    if (!processor.mediaItems.isEmpty()) {
                        val allAlbum = AlbumItem(1, "null", "null", AtomicInteger(processor.imageItems.size),
                                AtomicInteger(processor.videoItems.size))
                        allAlbum.cover = processor.mediaItems[0]
                        result.add(0, allAlbum)
                        processor.albumsById.put(allAlbum.bucketId, allAlbum)
                        if (processor.videoItems.size > 0) {
                            val videoAlbum = AlbumItem(2, "null", "null", AtomicInteger(0),
                                    AtomicInteger(processor.videoItems.size))
                            videoAlbum.cover = processor.videoItems[0]
                            result.add(1, videoAlbum)
                            processor.albumsById.put(videoAlbum.bucketId, videoAlbum)
                        }
                        val size = processor.getAlbumItems().size
                        var cameraItem: AlbumItem? = null
                        // The scan does not stop at a match, so the last camera album in processor
                        // order is the one used.
                        for (i in 0 until size) {
                            val album = processor.getAlbumItems()[i]
                            val path = album.albumPath
                            if (path != null && path == StoragePaths.camera) {
                                cameraItem = album
                            }
                        }
                        if (cameraItem != null) {
                            result.add(cameraItem)
                        }
                    }
                    result.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
                    result.addAll(processor.buildSortedAlbums(null))
                    result
                }
                // No media gives an empty list. Otherwise the order is all media, videos (if any),
                // pinned albums, camera, screenshots, then the rest in processor order. A pinned
                // camera or screenshot album joins the pinned group instead. The all-media and
                // video entries are marked isTop but are not part of pinned.
                17 -> {
                    val result = ArrayList<AlbumItem>()
                    if (!processor.mediaItems.isEmpty()) {
                        val allAlbum = AlbumItem(1, null, null, AtomicInteger(processor.imageItems.size),
                                AtomicInteger(processor.videoItems.size))
                        allAlbum.cover = processor.mediaItems[0]
                        allAlbum.isTop = true
                        val videoAlbum: AlbumItem?
                        if (!processor.videoItems.isEmpty()) {
                            videoAlbum = AlbumItem(2, "null", "null", AtomicInteger(0),
                                    AtomicInteger(processor.videoItems.size))
                            videoAlbum.cover = processor.videoItems[0]
                            videoAlbum.isTop = true
                            processor.albumsById.put(videoAlbum.bucketId, videoAlbum)
                        } else {
                            videoAlbum = null
                        }
                        val topAlbums = processor.mAppMediaDao.getAlbums().toMutableList()
                        val pinned = ArrayList<AlbumItem>()
                        // The flag is shared across iterations. It is set on a match and cleared
                        // at the end of each pass, so each album is judged only by its own lookup.
                        var isTop = false
                        var screenshotAlbum: AlbumItem? = null
                        for (album in processor.getAlbumItems()) {
                            if (!topAlbums.isEmpty()) {
                                val index = Collections.binarySearch(topAlbums, SortableKey(album.bucketId.toLong()))
                                if (index >= 0) {
                                    isTop = true
                                }
                                album.isTop = isTop
                                if (isTop) {
                                    album.topTime = topAlbums[index].extra
                                    topAlbums.removeAt(index)
                                }
                            } else {
                                isTop = false
                            }
                            val path = album.albumPath
                            // Only the first camera album and the first screenshot album are taken
                            // out. A later duplicate falls through to the pinned or regular
                            // branches. cameraAlbum is the variable declared before the when.
                            if (path != null && cameraAlbum == null && TextUtils.equals(path, StoragePaths.camera)) {
                                cameraAlbum = album
                            } else if (path != null && screenshotAlbum == null && TextUtils.equals(path, StoragePaths.screenshots)) {
                                screenshotAlbum = album
                            } else if (isTop) {
                                pinned.add(album)
                            } else {
                                result.add(album)
                            }
                            isTop = false
                        }
                        // The screenshot album is inserted at index 0 before the camera album is,
                        // so the camera ends up ahead of it.
                        if (screenshotAlbum != null) {
                            if (screenshotAlbum.isTop) {
                                pinned.add(screenshotAlbum)
                            } else {
                                result.add(0, screenshotAlbum)
                            }
                        }
                        val camera = cameraAlbum
                        if (camera != null) {
                            if (camera.isTop) {
                                pinned.add(camera)
                            } else {
                                result.add(0, camera)
                            }
                        }
                        // As in modes 11 and 12, pin rows that matched no album go to
                        // updateAlbums.
                        if (!topAlbums.isEmpty()) {
                            processor.mAppMediaDao.updateAlbums(topAlbums)
                        }
                        if (!pinned.isEmpty()) {
                            if (pinned.size > 1) {
                                pinned.sortWith(AlbumIdDescComparator<AlbumItem>())
                            }
                            // The pinned list is sorted with AlbumIdDescComparator and then
                            // reversed, so it ends up in the opposite order of that comparator.
                            Collections.reverse(pinned)
                            result.addAll(0, pinned)
                        }
                        if (videoAlbum != null) {
                            result.add(0, videoAlbum)
                        }
                        // Inserted last at index 0, so it ends up first, ahead of the video entry.
                        result.add(0, allAlbum)
                    }
                    result
                }
                else -> defaultResult
            }
            albums
        }
    }

    suspend fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem> {
        return withContext(Dispatchers.IO) {
            dataSource.provideAlbumItems(albumItem)
        }
    }

    /**
     * Builds a new TimeLocationGrouper over dataSource.mediaDao on each call. No grouping is kept
     * between calls.
     */
    suspend fun provideLocalityData(): List<TimeLocationItem> {
        return withContext(Dispatchers.IO) {
            TimeLocationGrouper(dataSource.mediaDao).groupByLocation()
        }
    }

    /**
     * Returns a flat list where each group header is followed by its media, grouped by a key read
     * from each item according to timeLineType. Headers stay in TimeLineComparator order and
     * children in MediaItem.COMPARATOR order. Both orders come from binary-search insertion rather
     * than a final sort.
     */
    suspend fun provideTimeLineData(timeLineType: Int, mediaType: Int): List<FileItem> {
        // The timeline always uses media type 1 (images and videos); the mediaType argument is not applied.
        val selectedType = 1
        return withContext(Dispatchers.IO) {
            val items = ArrayList<MediaItem?>()
            // Since selectedType is fixed, only the last branch runs, adding images first and then
            // videos.
            if (selectedType != 1) {
                if (selectedType != 2) {
                    if (selectedType == 4) {
                        items.addAll(dataSource.videoList)
                    }
                } else {
                    items.addAll(dataSource.imageList)
                }
            } else {
                items.addAll(dataSource.imageList)
                items.addAll(dataSource.videoList)
            }
            val groups = ArrayList<TimeLineGroupItem>()
            // Maps each group key to that group's items. Commons Collections returns an empty list
            // for an absent key rather than null, and that empty list is how a new group is
            // detected below.
            val mClassifiedList = ArrayListValuedHashMap<String?, MediaItem>()
            val result = ArrayList<FileItem>()
            val comparator = TimeLineComparator
            var position = 0
            while (position < items.size) {
                val item = items[position]
                position++
                if (item != null) {
                    // timeLineType 0 groups by mediaYear (path), 1 by mediaMonth (mimeType), and any
                    // other value by mediaDay (title). Items whose key is null are left out. The
                    // same choice is repeated when reading the groups back, so both places must
                    // change together.
                    val key = if (timeLineType != 0) {
                        if (timeLineType != 1) item.title else item.mimeType
                    } else {
                        item.path
                    }
                    if (key != null) {
                        val group = mClassifiedList.get(key)
                        if (group.isEmpty()) {
                            mClassifiedList.put(key, item)
                            // Each key's first item becomes its header. The header's timestamp
                            // drives the isToday and isYesterday flags.
                            val header = TimeLineGroupItem(item)
                            val headerTime = header.timestamp
                            val nowDate = DateFormatter.nowDate
                            val targetDate = DateFormatter.thenDate
                            // nowDate and thenDate are shared objects on DateFormatter, so they
                            // are set and compared while holding DateFormatter's lock.
                            synchronized(DateFormatter) {
                                nowDate.setTime(System.currentTimeMillis())
                                targetDate.setTime(headerTime)
                                header.isToday = DateUtils.isSameDay(nowDate, targetDate)
                            }
                            val groupTime = header.timestamp
                            val isYesterday: Boolean
                            synchronized(DateFormatter) {
                                nowDate.setTime(System.currentTimeMillis())
                                targetDate.setTime(groupTime)
                                val today = Calendar.getInstance()
                                val other = Calendar.getInstance()
                                today.setTime(nowDate)
                                other.setTime(targetDate)
                                val otherOfYear = other.get(Calendar.DAY_OF_YEAR)
                                // Yesterday means the calendar day before today, for example today
                                // day 45 and header day 44.
                                today.add(Calendar.DAY_OF_YEAR, -1)
                                // YEAR is read after the add. On the first day of a year, the
                                // check therefore compares against the last day of the previous
                                // year.
                                isYesterday = today.get(Calendar.YEAR) == other.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == otherOfYear
                            }
                            header.isYesterday = isYesterday
                            // A negative result encodes the insertion point as -(point) - 1, so
                            // Math.abs(index) - 1 recovers it; for example, -3 gives 2. A
                            // non-negative result means an equal header already exists, and the
                            // new header is dropped while its item stays stored under its own key.
                            val index = Collections.binarySearch(groups, header, comparator)
                            if (index < 0) {
                                groups.add(Math.abs(index) - 1, header)
                            }
                        } else {
                            // get returns a live list view of the multimap, so inserting into
                            // group updates mClassifiedList. Items stay in COMPARATOR order (time,
                            // then id), so two items taken at the same time are both kept.
                            val index = Collections.binarySearch(group, item, MediaItem.COMPARATOR)
                            // A non-negative index means an item that compares equal is already in
                            // the group, and the new one is skipped.
                            if (index < 0) {
                                group.add(Math.abs(index) - 1, item)
                            }
                        }
                    }
                }
            }
            // The result is flat: each header is followed by its children, and itemCount holds
            // their number. Example: two days with 3 and 2 items give 7 entries.
            val size = groups.size
            // Headers are emitted in groups order, and layoutMode records the timeLineType used to
            // build them.
            for (i in 0 until size) {
                val header = groups[i]
                header.layoutMode = timeLineType
                // Children are found only when the header carries the same key value as the item
                // it was built from.
                val children = mClassifiedList.get(if (timeLineType != 0) {
                    if (timeLineType != 1) header.title else header.mimeType
                } else {
                    header.path
                })
                result.add(header)
                result.addAll(children)
                header.itemCount = children.size
            }
            result
        }
    }

    /**
     * Builds a new MediaGrouper over the current image and video lists on each call.
     */
    suspend fun provideTimeYearData(): List<TimeLocationItem> {
        return withContext(Dispatchers.IO) {
            MediaGrouper(dataSource.imageList, dataSource.videoList).groupByTimeLocation()
        }
    }

    /**
     * Passes the items and callback to recoverMediaFromTrash on Dispatchers.IO.
     */
    suspend fun recoverMediaFromTrash(mediaItems: List<MediaItem>, onProgressUpdateListener: SyncCallback?) {
        withContext(Dispatchers.IO) {
            dataSource.recoverMediaFromTrash(mediaItems, onProgressUpdateListener)
        }
    }

    /**
     * Not a suspend call: removeAndAddToMemoryCache runs on the caller's thread.
     */
    fun replaceItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        dataSource.removeAndAddToMemoryCache(removeItems, addItems)
    }

    /**
     * Renames on Dispatchers.IO. Unlike most wrappers here, the callback is non-nullable.
     */
    suspend fun renameAlbum(albumItem: AlbumItem, newAlbumName: String, onProgressUpdateListener: SyncCallback) {
        withContext(Dispatchers.IO) {
            dataSource.renameAlbum(albumItem, newAlbumName, onProgressUpdateListener)
        }
    }

    suspend fun renameItem(mediaItem: MediaItem, newName: String, newPath: String): MediaItem? {
        return withContext(Dispatchers.IO) {
            dataSource.renameItem(mediaItem, newName, newPath)
        }
    }

    /**
     * The three DataSyncListener cache callbacks forward straight to dataSource on whatever thread
     * calls them.
     */
    override fun updateMemoryCache(mediaList: List<MediaItem>) {
        dataSource.updateMemoryCache(mediaList)
    }

    override fun addToMemoryCache(mediaItems: List<MediaItem>) {
        dataSource.addToMemoryCache(mediaItems)
    }

    override fun removeFromMemoryCache(mediaItems: List<MediaItem>) {
        dataSource.removeFromMemoryCache(mediaItems)
    }

    override fun decodeVideoAddress(list: List<VideoItem>) {
    }

    /**
     * Launches dataSource.onReloadAll in a newly created ViewModelCoroutineScope and returns
     * without waiting. The job is not kept, so nothing here can cancel it.
     */
    override fun onReloadAll() {
        ViewModelCoroutineScope().launch {
            dataSource.onReloadAll()
        }
    }

    /**
     * Handed to GalleryRepository as its ChangeListener in init. Each onChanged posts a new
     * MemoryUpdatedEvent on the default EventBus.
     */
    class GalleryChangeListener : ChangeListener {
        override fun onChanged() {
            EventBus.getDefault().post(MemoryUpdatedEvent())
        }
    }

    companion object {
        /**
         * Set by Context.getRepositorySuspend. migration12 reads it to reach a Context.
         */
        var instance: GalleryRepository2? = null
        /**
         * Version 1 to 2 adds five nullable text columns and a clickTimes counter to ImageItem and
         * VideoItem, and creates the two featured tables. clickTimes is NOT NULL, so SQLite needs
         * its DEFAULT 0 to fill existing rows.
         */
        val migration12: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                // These column lists must match what Room expects for the featured entities at
                // this version, or Room's schema check fails when the database opens.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)")
                // A repository instance must exist for the key_is_app_upgrade flag to be stored in
                // SecurePreferences. If instance is still null when the migration runs, the flag
                // is not written.
                val repository = instance
                if (repository != null) {
                    SecurePreferences.getInstance(repository.context).defaultPrefs.edit().apply {
                        putBoolean("key_is_app_upgrade", true)
                        apply()
                    }
                }
            }
        }
        /**
         * Adds a nullable label column to each of the four tables present at version 2.
         */
        val migration23: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN label TEXT")
            }
        }
        /**
         * Creates the two cache tables, which already include label, unlike the tables that got it
         * in the 2 to 3 step.
         */
        val migration34: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'label' TEXT)")
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'label' TEXT)")
            }
        }
        /**
         * Adds the same four nullable text columns to all six media tables.
         */
        val migration45: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaTimelineMonth TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaYear TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaMonth TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaDay TEXT")
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaTimelineMonth TEXT")
            }
        }
        /**
         * Creates TopAlbum keyed by bucket_id, with defaults on both NOT NULL columns.
         */
        val migration56: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TopAlbum' ('bucket_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0,'_data' TEXT,'add_time' INTEGER NOT NULL DEFAULT 0)")
            }
        }
    }

    /**
     * Order matters. database and dao must exist before the shared GalleryRepository can be
     * created with dao, and dataSource is read only after that block.
     */
    init {
        val resolver: ContentResolver = context.getContentResolver()
        // Registers one migration per step from version 1 through 6. Without a registered path or
        // a destructive fallback, Room refuses to open an older database.
        database = Room.databaseBuilder(context, AppMediaDatabase::class.java, "cgallery-db").addMigrations(migration12).addMigrations(migration23).addMigrations(migration34).addMigrations(migration45).addMigrations(migration56).build()
        dao = database.getMediaDao()
        // Locking the GalleryRepository companion means concurrent constructors create at most one
        // GalleryRepository here. The first caller's context, resolver, dao and observer are the
        // ones it keeps.
        val repository = synchronized(GalleryRepository.Companion) {
            if (GalleryRepository.instance == null) {
                GalleryRepository.instance = GalleryRepository(context, resolver, dao, observer)
            }
            GalleryRepository.instance!!
        }
        dataSource = repository.dataSource
        // Writes the item spacing into the shared SpanLayout on every construction, using this
        // context's resources.
        SpanLayout.spacing = context.resources.getDimensionPixelSize(R.dimen.item_media_spacing)
        // Uses the longer display side, so the value is the same in portrait and landscape.
        val screenHeight = Math.max(Resources.getSystem().displayMetrics.heightPixels, Resources.getSystem().displayMetrics.widthPixels)
        for (i in 2..8) {
            // For span counts 2 to 8, stores how many items of that width fit along the longer
            // side, using integer division. For example, a 2400 px side and a width of 300 give 8.
            SpanLayout.spanMap.put(i, screenHeight / SpanLayout.calcItemWidth(i, 0))
        }
    }
}

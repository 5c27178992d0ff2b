/*
 * Keeps sorted in-memory lists of the device's images and videos in step with the media store and
 * a local database, and serializes most changes to them through one mutex. Full reloads (runSync)
 * and incremental syncs (syncData) refresh the data, while user actions such as trash, restore,
 * move, rename, favorite and label go through helper processors and then patch the cached lists.
 * Operations that write hold syncLock for their whole run. Cache patches are launched as separate
 * coroutines that take the same lock, so they run only after the current holder releases it. While
 * paused is set during a full load, cache patches are dropped.
 */
package app.gallery.data

import android.content.ContentResolver
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import app.album.AlbumDataProcessor
import app.data.media.MediaDataSource
import app.gallery.model.SortableKey
import app.gallery.move.FavoriteTask
import app.gallery.move.MediaMover
import app.gallery.move.MediaMover2
import app.gallery.move.MediaProcessor
import app.gallery.move.MediaSyncer
import app.gallery.move.MoveItemProcessor
import app.gallery.move.RenameItemProcessor
import app.pinyin.StoragePaths
import app.pinyin.ViewModelCoroutineScope
import app.security.SecurePreferences
import app.storage.StorageDirectories
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import gallery.geo.GeoProcessor
import gallery.sync.ImageDiffProcessor
import gallery.sync.ImageSizeProcessor
import gallery.sync.MediaStoreSyncProcessor
import gallery.sync.MissingFileProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import loader.ImageDetailFiller
import loader.ImageFieldFiller
import loader.ImageTimeFiller
import loader.VideoDetailFiller
import loader.VideoFieldFiller
import loader.VideoTimeFiller
import video.DeletedVideoProcessor
import video.VideoCompareProcessor
import video.VideoMediaStoreProcessor
import video.VideoMetadataProcessor
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * Implements DataSyncListener, so the processors that are given this object can call the cache
 * methods declared at the bottom of the class.
 */
class DataSourceSync(
  val mApplicationContext: Context,
  val resolver: ContentResolver,
  val mediaDao: MediaDataSource,
  val progressCallback: ChangeListener?
) : DataSyncListener {

  /**
   * Stays null until the coroutine launched in init loads it; syncData treats null as no language
   * change.
   */
  var cloudState: SecurePreferences? = null
  /**
   * True only while runSync is loading. Every cache patch returns early while it is set, so the
   * lists are not edited during a full load.
   */
  private var paused = false
  /**
   * syncData returns at once while this is true and sets it before running. syncData itself never
   * sets it back to false.
   */
  var syncing = false
  /** Set by a preload that saw the app's language change: the sync then decodes addresses again. */
  var trashDirty = false
  /** False until the first sync has filled the sizes of every image. */
  var favoriteDirty = false
  @Volatile
  var imageLoadFinished = false
  @Volatile
  var videoLoadFinished = false
  /**
   * Both lists are kept in MediaItem.COMPARATOR order because insert, remove and update all locate entries
   * by binary search.
   */
  @Volatile
  var imageList: MutableList<ImageItem> = ArrayList()
  @Volatile
  var videoList: MutableList<VideoItem> = ArrayList()

  val albumStore = MediaStoreSyncProcessor(mediaDao)
  val favoriteStore = ImageDiffProcessor(mediaDao)
  val labelStore = ImageSizeProcessor(mediaDao)
  val trashStore = MissingFileProcessor(mediaDao)

  /**
   * In init, these three are registered as fillers of albumStore, and the three filler stores
   * further down are registered with imageTagStore.
   */
  internal val imageMemoryStore = ImageTimeFiller()
  internal val videoMemoryStore = ImageDetailFiller()
  internal val mediaCountStore = ImageFieldFiller()

  val imageTagStore = VideoMediaStoreProcessor(mediaDao)
  val videoTagStore = VideoCompareProcessor(mediaDao)

  /**
   * This processor, albumMover and mediaLabelStore also receive this object as their listener.
   */
  val albumSyncStore = VideoMetadataProcessor(mediaDao, this)
  val itemSyncStore = DeletedVideoProcessor(mediaDao)

  internal val albumSortStore = VideoTimeFiller()
  internal val albumOrderStore = VideoDetailFiller()
  internal val albumVisibilityStore = VideoFieldFiller()

  val albumRenamer = MediaProcessor(mediaDao, resolver)
  val privateAlbumRestorer = MediaSyncer(mediaDao, resolver)
  val albumMover = MediaMover(mediaDao, resolver, this)
  val albumCopier = MediaMover2(mediaDao, resolver)
  val itemRenamer = RenameItemProcessor(mediaDao, resolver)
  val mediaLabelStore = GeoProcessor(mApplicationContext, mediaDao, resolver, this)
  val mediaTrashStore = StorageDirectories(mediaDao, resolver)

  /**
   * Filled in init: code 1 matches single-image URIs and code 2 matches single-video URIs, under
   * both external volume names; findMediaByUri switches on these codes.
   */
  private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

  val scope = ViewModelCoroutineScope()
  /**
   * A kotlinx Mutex is not reentrant, so a method that holds it must never call another method
   * that locks it, or it suspends forever. The cache methods avoid this by launching a new
   * coroutine that waits for the lock.
   */
  val syncLock = Mutex()
  /**
   * reloading marks a runSync started by onReloadAll. reloadQueued records that another reload was
   * requested meanwhile; any number of such requests collapse into one replay.
   */
  private var reloadQueued = false
  private var reloading = false

  init {
    // Watch the media store for image and video changes on a background thread
    val thread = HandlerThread("data-repo")
    // The thread has to be started before its looper exists to back the observer's Handler.
    thread.start()
    val observer = MediaChangeObserver(this, Handler(thread.looper))
    // Passing true also delivers changes to descendant URIs, such as a single item's
    // .../media/<id>.
    resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
    // The fillers are attached before the first sync is launched below.
    albumStore.fillers.add(imageMemoryStore)
    albumStore.fillers.add(videoMemoryStore)
    albumStore.fillers.add(mediaCountStore)
    imageTagStore.fillers.add(albumSortStore)
    imageTagStore.fillers.add(albumOrderStore)
    imageTagStore.fillers.add(albumVisibilityStore)
    scope.launch {
      // The preferences are loaded before the first full load starts, because syncData reads them.
      cloudState = SecurePreferences.getInstance(mApplicationContext)
      runSync()
    }
    // Both external volume names map to the same code, so findMediaByUri treats an item the same
    // way whichever volume its URI names.
    uriMatcher.addURI("media", "/external/images/media/#", 1)
    uriMatcher.addURI("media", "/external_primary/images/media/#", 1)
    uriMatcher.addURI("media", "/external/video/media/#", 2)
    uriMatcher.addURI("media", "/external_primary/video/media/#", 2)
  }

  /**
   * Items already present (binarySearch >= 0) are skipped, so adding the same item twice never
   * duplicates it. Both lists must stay sorted by MediaItem.COMPARATOR or the search finds wrong positions.
   */
  private fun insertSorted(list: List<MediaItem>) {
    // Re-checked here because the launched job that calls this may run after a full load has
    // begun.
    if (paused) {
      return
    }
    list.forEach {
      if (it is ImageItem) {
        val index = imageList.binarySearch(it, MediaItem.COMPARATOR)
        if (index < 0) {
          // For a missing key, binarySearch returns -(insertionPoint) - 1. For example, -3 gives
          // abs(-3) - 1 = 2, so the item goes in at index 2 and the order is kept.
          imageList.add(abs(index) - 1, it)
        }
      } else if (it is VideoItem) {
        val index = videoList.binarySearch(it, MediaItem.COMPARATOR)
        if (index < 0) {
          videoList.add(abs(index) - 1, it)
        }
      }
    }
  }

  /**
   * Only items that compare equal under MediaItem.COMPARATOR to a cached entry are removed; the rest are
   * ignored.
   */
  private fun removeSorted(list: List<MediaItem>) {
    if (paused) {
      return
    }
    list.forEach {
      if (it is ImageItem) {
        val index = imageList.binarySearch(it, MediaItem.COMPARATOR)
        if (index >= 0) {
          imageList.removeAt(index)
        }
      } else if (it is VideoItem) {
        val index = videoList.binarySearch(it, MediaItem.COMPARATOR)
        if (index >= 0) {
          videoList.removeAt(index)
        }
      }
    }
  }

  // Memory cache updates are skipped while the full load runs
  private suspend fun runSync() {
    // The lock is held across the whole preload, so every other locking operation waits until the
    // reload ends.
    syncLock.lock()
    try {
      paused = true
      val startTime = System.currentTimeMillis()
      withContext(Dispatchers.IO) {
        PreloadDataCoroutine(this@DataSourceSync, startTime).preload(this)
      }
      paused = false
      // Listeners hear of the change only after the preload returns normally.
      progressCallback?.onChanged()
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun restoreFromPrivateAlbum(
    list: List<MediaItem>,
    store: SyncCallback?
  ): List<MediaItem> {
    syncLock.lock()
    try {
      // Outside scoped storage, the restored items are also pushed into the cached lists; with
      // scoped storage, only the processor's own handling applies.
      val result = privateAlbumRestorer.updateAccessibleItems(list.toMutableList(), store)
      if (!StoragePaths.isScopedStorage) {
        // Launched, not run inline: the insert waits until this method releases syncLock.
        addToMemoryCache(result)
      }
      return result
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun restoreAllPrivateAlbum(store: SyncCallback?): Boolean {
    syncLock.lock()
    try {
      val emptyList = mediaDao.getFavoriteImages()
      val allMedia = mutableListOf<MediaItem>().apply {
        addAll(emptyList)
        addAll(mediaDao.getAllVideosSorted())
      }
      val result = privateAlbumRestorer.updateAccessibleItems(allMedia, store)
      // Returns true only when the processor returned every item. For example, 12 items in and 11
      // back gives false.
      return result.size == allMedia.size
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun recoverMediaFromTrash(list: List<MediaItem>, store: SyncCallback?) {
    syncLock.lock()
    try {
      val result = albumRenamer.syncItems(list, store)
      // The processor's returned items are inserted into the cache, not the requested list.
      addToMemoryCache(result)
    } finally {
      syncLock.unlock()
    }
  }

  fun removeAndAddToMemoryCache(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
    // When paused at call time, nothing is queued at all; when not paused, the launched job still
    // re-checks paused inside removeSorted and insertSorted.
    if (paused)
      return
    scope.launch {
      syncLock.lock()
      try {
        // Removing before inserting matters when the old and new items compare equal, as a renamed
        // item can: inserting first would find the old entry and skip the new one.
        removeSorted(removeItems)
        insertSorted(addItems)
        progressCallback?.onChanged()
      } finally {
        syncLock.unlock()
      }
    }
  }

  suspend fun markAlbumTop(item: AlbumItem) {
    syncLock.lock()
    try {
      val isTop = item.isTop
      val albumId = item.bucketId
      val order = mediaDao.getAlbum(albumId)
      // Two cases act. An album not marked top with no stored record gets one stamped with the
      // current time. An album marked top with a record has that record updated. Other
      // combinations write nothing but still notify listeners.
      if (!isTop && order == null) {
        mediaDao.addAlbum(
          SortableKey(
            albumId.toLong(),
            item.albumName,
            System.currentTimeMillis()
          )
        )
      } else if (isTop && order != null) {
        mediaDao.updateAlbum(order)
      }
      progressCallback?.onChanged()
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun provideCameraAlbumChildList(uri: Uri, albumName: String?): Pair<Int, List<MediaItem>> {
    val item = findMediaByUri(uri)
    val list = if (albumName != null) {
      // Album ids are looked up by the hash of the lowercased name. Locale.ROOT keeps the
      // lowercasing the same in every device language.
      val lowercase = albumName.lowercase(Locale.ROOT).hashCode()
      val albumType = 1
      createDataProvider().getMediaOfAlbum(lowercase, albumType)
    } else {
      // Without an album name, all cached images and videos are merged and sorted by COMPARATOR,
      // the same comparator the search below uses.
      mutableListOf<MediaItem>().apply {
        addAll(imageList)
        addAll(videoList)
        sortWith(MediaItem.COMPARATOR)
      }
    }
    // A URI the store no longer has (an item just deleted) finds no item, which is not searched for.
    val result = (if (item == null) -1 else Collections.binarySearch(list, item, MediaItem.COMPARATOR)).let {
      // A missing item or a failed search both yield index 0, so the caller always gets a usable
      // start position.
      if (it < 0) 0 else it
    }
    return Pair(result, list)
  }

  fun createDataProvider(): AlbumDataProcessor {
    return AlbumDataProcessor(mApplicationContext, imageList, videoList, mediaDao, resolver, mediaTrashStore)
  }

  suspend fun provideRecycleBinData(albumId: Int): List<MediaItem> {
    val provider = createDataProvider()
    // With scoped storage the query runs without the lock; otherwise it waits for any running sync
    // or action.
    if (StoragePaths.isScopedStorage) {
      return provider.queryMediaFromStore(albumId)
    }
    return syncLock.withLock {
      provider.queryMediaFromStore(albumId)
    }
  }

  suspend fun findMediaByUri(uri: Uri?): MediaItem? {
    if (uri == null) {
      return null
    }
    val pathSegment = uri.lastPathSegment
    var result: MediaItem? = null
    // Only a numeric last segment is taken as a row id; any other URI returns null without a
    // query.
    if (pathSegment != null &&
      Pattern.compile("[0-9]*").matcher(pathSegment).matches()
    ) {
      val id = pathSegment.toLong()
      result = when (uriMatcher.match(uri)) {
        1 -> {
          val found = mediaDao.getImageById(id)
          found ?: run {
            // With scoped storage, trashed rows are excluded, so a trashed item yields no cursor
            // row and the result stays null.
            val cursor: Cursor? = if (StoragePaths.isScopedStorage) {
              resolver.query(uri, ImageItem.PROJECTION, "is_trashed=?", arrayOf("0"), null)
            } else {
              resolver.query(uri, ImageItem.PROJECTION, null, null, null)
            }
            if (cursor != null && cursor.moveToFirst()) {
              val fromCursor = ImageItem.CREATOR.fromCursor(cursor, false)
              if (fromCursor != null) {
                // An item found in the store but not yet in the database is written to it, has its
                // location resolved, and is queued for the memory cache, so later lookups hit the
                // database.
                mediaDao.addImage(fromCursor)
                mediaLabelStore.resolveLocations(listOf(fromCursor), emptyList())
                addToMemoryCache(listOf(fromCursor))
                result = fromCursor
              }
            }
            // The cursor is closed whether or not a row was read.
            cursor?.close()
            result
          }
        }
        2 -> {
          val found = mediaDao.getVideoById(id)
          found ?: run {
            val cursor = if (StoragePaths.isScopedStorage) {
              resolver.query(uri, VideoItem.PROJECTION, "is_trashed=?", arrayOf("0"), null)
            } else {
              resolver.query(uri, VideoItem.PROJECTION, null, null, null)
            }
            if (cursor != null && cursor.moveToFirst()) {
              val fromCursor = VideoItem.CREATOR.fromCursor(cursor, false)
              if (fromCursor != null) {
                mediaDao.removeVideo(fromCursor)
                mediaLabelStore.resolveLocations(emptyList(), listOf(fromCursor))
                addToMemoryCache(listOf(fromCursor))
                result = fromCursor
              }
            }
            cursor?.close()
            result
          }
        }
        else -> null
      }
    }
    return result
  }

  suspend fun provideActionViewList(uri: Uri, action: String?): Pair<Int, List<MediaItem>> {
    var result: MediaItem? = null
    // With no action, the lookup goes through findMediaByUri. An action starting with "image", in
    // any case, is read as an image; any other action is read as a video. These two branches only
    // read the cursor and store nothing.
    result = if (action == null) {
      findMediaByUri(uri)
    } else if (action.startsWith("image", true)) {
      var result: MediaItem? = null
      val cursor = if (StoragePaths.isScopedStorage) {
        resolver.query(
          uri,
          ImageItem.PROJECTION,
          "is_trashed=?", arrayOf("0"),
          null
        )
      } else {
        resolver.query(uri, ImageItem.PROJECTION, null, null, null)
      }
      if (cursor != null && cursor.moveToFirst()) {
        result = ImageItem.CREATOR.fromCursor(cursor, false)
      }
      cursor?.close()
      result
    } else {
      var result: MediaItem? = null
      val cursor = if (StoragePaths.isScopedStorage) {
        resolver.query(uri, VideoItem.PROJECTION, "is_trashed=?", arrayOf("0"), null)
      } else {
        resolver.query(uri, VideoItem.PROJECTION, null, null, null)
      }
      if (cursor != null && cursor.moveToFirst()) {
        result = VideoItem.CREATOR.fromCursor(cursor, false)
      }
      cursor?.close()
      result
    }
    // This list is sorted by MediaItem.TIME_COMPARATOR, not MediaItem.COMPARATOR, and the search below must use the same
    // comparator.
    val list = mutableListOf<MediaItem>().apply {
      addAll(imageList)
      addAll(videoList)
      sortWith(MediaItem.TIME_COMPARATOR)
    }
    // A URI the store no longer has (an item just deleted) finds no item, which is not searched for.
    val index = if (result == null) -1 else Collections.binarySearch(list, result, MediaItem.TIME_COMPARATOR)
    // As in provideCameraAlbumChildList, a missing or unmatched item opens at index 0.
    return Pair(if (index >= 0) index else 0, list)
  }

  suspend fun syncData() {
    if (syncing)
      return
    val prefs = cloudState
    // A language change turns this call into a full reload; onReloadAll then calls syncData again
    // when the reload is done.
    if (prefs?.isLanguageChanged() == true) {
      onReloadAll()
      return
    }
    syncLock.lock()
    try {
      // Set under the lock before the IO work starts.
      syncing = true
      withContext(Dispatchers.IO) {
        SyncDataCoroutine(this@DataSourceSync).run(this)
      }
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun addLabel(
    item: MediaItem,
    tag: String
  ) {
    syncLock.lock()
    try {
      item.searchText = tag
      var search: MediaItem? = item
      var feature: MediaItem? = null
      // The tag goes on both the item and its counterpart. A featured item is paired with its base
      // media by mediaId, and a base item is paired with its featured record, which may be null.
      when (item) {
        is FeaturedImageItem -> {
          search = mediaDao.getImage(item.mediaId)
          feature = item
        }
        is FeaturedVideoItem -> {
          search = mediaDao.getVideo(item.mediaId)
          feature = item
        }
        is ImageItem -> {
          feature = mediaDao.getFeaturedImage(item.mediaId)
        }
        is VideoItem -> {
          feature = mediaDao.getFeaturedVideo(item.mediaId)
        }
      }
      search?.let {
        it.searchText = tag
        when (it) {
          is ImageItem -> {
            mediaDao.removeImage(it)
          }
          is VideoItem -> {
            mediaDao.addVideo(it)
          }
        }
      }
      feature?.let {
        it.searchText = tag
        when (it) {
          is FeaturedImageItem -> mediaDao.addFeaturedImage(it)
          is FeaturedVideoItem -> mediaDao.removeFeaturedVideo(it)
        }
      }
      // Only the passed item is patched in the cache, and that happens after the lock is released.
      updateMemoryCache(listOf(item))
      progressCallback?.onChanged()
    } finally {
      syncLock.unlock()
    }
  }

  // Only media taken in the current year count clicks
  suspend fun addMediaClickTimes(item: MediaItem) {
    syncLock.lock()
    try {
      val currTime = Calendar.getInstance()
      currTime.timeInMillis = System.currentTimeMillis()
      val currYear = currTime.get(Calendar.YEAR)
      currTime.timeInMillis = item.timestamp
      // Compares calendar years only. An item stamped the previous December is not counted in
      // January, while one from January 1st of this year is.
      if (currTime.get(Calendar.YEAR) == currYear) {
        item.mediaFlags++
        when (item) {
          is ImageItem -> mediaDao.removeImage(item)
          is VideoItem -> mediaDao.addVideo(item)
        }
      }
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun confirmMoveMediaToPrivate(list: List<MediaItem>) {
    syncLock.lock()
    try {
      val featureImageList = mutableListOf<FeaturedImageItem>()
      val featureVideoList = mutableListOf<FeaturedVideoItem>()
      val imageList = mutableListOf<ImageItem>()
      val videoList = mutableListOf<VideoItem>()
      list.forEach {
        // Every passed item and its featured record, if any, is flagged. Rows are then written in
        // one batch per type, and empty batches are skipped.
        it.isCopied = true
        if (it is ImageItem) {
          mediaDao.getFeaturedImage(it.mediaId)?.run {
            isCopied = true
            featureImageList.add(this)
          }
          imageList.add(it)
        } else if (it is VideoItem) {
          mediaDao.getFeaturedVideo(it.mediaId)?.run {
            isCopied = true
            featureVideoList.add(this)
          }
          videoList.add(it)
        }
      }
      if (imageList.isNotEmpty()) {
        mediaDao.updateImages(imageList)
      }
      if (videoList.isNotEmpty()) {
        mediaDao.insertVideos(videoList)
      }
      if (featureImageList.isNotEmpty()) {
        mediaDao.setFeaturedImages(featureImageList)
      }
      if (featureVideoList.isNotEmpty()) {
        mediaDao.replaceFeaturedVideos(featureVideoList)
      }
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun copy2ExistAlbum(item: AlbumItem, list: List<MediaItem>, store: SyncCallback?) {
    syncLock.lock()
    try {
      albumMover.moveItemsToAlbum(list, item, store)
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun copy2NewAlbum(name: String, list: List<MediaItem>, store: SyncCallback?) {
    syncLock.lock()
    try {
      albumMover.moveItemsToFolder(list, name, store)
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun deleteMediaForever(list: List<MediaItem>, store: SyncCallback?) {
    syncLock.lock()
    try {
      val result = albumRenamer.deleteItems(
        list,
        store,
        resolver
      )
      removeFromMemoryCache(result)
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun move2ExistAlbum(
    item: AlbumItem,
    list: List<MediaItem>,
    store: SyncCallback?
  ): List<List<MediaItem>> {
    syncLock.lock()
    try {
      // The list is copied into a mutable list before it is handed to the processor, and the
      // processor's grouped result is returned unchanged.
      return albumCopier.moveItemsToAlbum(list.toMutableList(), item, store)
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun move2NewAlbum(
    name: String, list: List<MediaItem>,
    store: SyncCallback?
  ): List<List<MediaItem>> {
    syncLock.lock()
    try {
      return albumCopier.moveItemsToAlbumName(list.toMutableList(), name, store)
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun move2PrivateAlbum(list: List<MediaItem>, store: SyncCallback?): List<MediaItem> {
    syncLock.lock()
    try {
      // Returns whatever subset the processor reports; the memory cache is not touched here.
      return privateAlbumRestorer.filterAccessibleItems(list, store)
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun moveMediaToTrash(list: List<MediaItem>, store: SyncCallback?) {
    syncLock.lock()
    try {
      val result = albumRenamer.updateItems(list, store)
      // Only the items the processor reports back are dropped from the cache.
      removeFromMemoryCache(result)
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun provideAlbumItems(item: AlbumItem): List<MediaItem> {
    val provider = createDataProvider()
    // When the provider finds no albums, an empty list is returned for every bucket.
    if (provider.getAlbumItems().isNotEmpty()) {
      // Bucket ids 1 and 6 both return mediaItems and 2 returns videoItems; any other id is looked
      // up in mediaByAlbumId.
      when (val id = item.bucketId) {
        1 -> return provider.mediaItems
        2 -> return provider.videoItems
        6 -> return provider.mediaItems
        else -> return provider.mediaByAlbumId[id] as MutableList<MediaItem>
      }
    } else {
      return ArrayList()
    }
  }

  suspend fun add2Favorite(list: List<MediaItem>, favorite: Boolean, store: SyncCallback?) {
    syncLock.lock()
    try {
      FavoriteTask(mediaDao, list, favorite, this, store).run()
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun renameItem(item: MediaItem, old: String, new: String): MediaItem? {
    syncLock.lock()
    try {
      val result = itemRenamer.renameItem(item, old, new)
      if (result != null) {
        // The cache swap is launched, so it runs only after this method releases syncLock.
        removeAndAddToMemoryCache(listOf(item), listOf(result))
      }
      return result
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun renameAlbum(item: AlbumItem, name: String, store: SyncCallback?) {
    syncLock.lock()
    try {
      val list = provideAlbumItems(item)
      // provideAlbumItems takes no lock, so calling it here while syncLock is held does not
      // suspend.
      MoveItemProcessor(item, name, resolver, this, list, mediaDao, store).run()
    } finally {
      syncLock.unlock()
    }
  }

  override fun removeFromMemoryCache(mediaItems: List<MediaItem>) {
    if (paused)
      return
    scope.launch {
      syncLock.lock()
      try {
        removeSorted(mediaItems)
        progressCallback?.onChanged()
      } finally {
        syncLock.unlock()
      }
    }
  }

  // A reload requested while one is running is replayed once it finishes
  override fun onReloadAll() {
    // A call made while a reload runs only sets the flag; the running job replays it afterwards.
    if (reloading) {
      reloadQueued = true
      return
    }
    reloading = true
    scope.launch {
      runSync()
      // Cleared before the queued check, so the replayed onReloadAll starts a new reload rather
      // than queuing again.
      reloading = false
      if (reloadQueued) {
        reloadQueued = false
        onReloadAll()
      } else {
        // With no reload pending, an incremental sync follows the full load.
        syncData()
      }
    }
  }

  override fun updateMemoryCache(mediaList: List<MediaItem>) {
    if (paused)
      return
    scope.launch {
      syncLock.lock()
      try {
        mediaList.forEach {
          if (it is ImageItem) {
            // Replaces only entries found by COMPARATOR; an item not in the cache is ignored, not
            // inserted.
            val index = imageList.binarySearch(it, MediaItem.COMPARATOR)
            if (index >= 0) {
              imageList[index] = it
            }
          } else if (it is VideoItem) {
            val index = videoList.binarySearch(it, MediaItem.COMPARATOR)
            if (index >= 0) {
              videoList[index] = it
            }
          }
        }
        progressCallback?.onChanged()
      } finally {
        syncLock.unlock()
      }
    }
  }

  override fun addToMemoryCache(mediaItems: List<MediaItem>) {
    if (paused)
      return
    scope.launch {
      syncLock.lock()
      try {
        insertSorted(mediaItems)
        progressCallback?.onChanged()
      } finally {
        syncLock.unlock()
      }
    }
  }

  override fun decodeVideoAddress(videoList: List<VideoItem>) {
    scope.launch {
      // Runs without syncLock, so it can overlap a sync or an action.
      mediaLabelStore.resolveLocations(emptyList(), videoList)
    }
  }

  suspend fun restoreTrashedFeatureItems(list: List<MediaItem>) {
    syncLock.lock()
    try {
      val imgList = mutableListOf<FeaturedImageItem>()
      val videoList = mutableListOf<FeaturedVideoItem>()
      for (item in list) {
        // Items with no featured record, or of neither type, are skipped by continue; only records
        // that were found have isRecycled cleared and are written back.
        val feature = when (item) {
          is ImageItem -> mediaDao.getFeaturedImage(item.mediaId) ?: continue
          is VideoItem -> mediaDao.getFeaturedVideo(item.mediaId) ?: continue
          else -> continue
        }
        feature.isRecycled = false
        if (feature is FeaturedImageItem) {
          imgList.add(feature)
        } else {
          // Only a VideoItem reaches this branch, and its record comes from getFeaturedVideo.
          videoList.add(feature as FeaturedVideoItem)
        }
      }
      if (imgList.isNotEmpty()) {
        mediaDao.setFeaturedImages(imgList)
      }
      if (videoList.isNotEmpty()) {
        mediaDao.replaceFeaturedVideos(videoList)
      }
    } finally {
      syncLock.unlock()
    }
  }

  suspend fun markMediaTrashed(list: List<MediaItem>) {
    syncLock.lock()
    try {
      val recyclerViewItems = mutableListOf<MediaItem>()
      val imageList = mutableListOf<ImageItem>()
      val videoList = mutableListOf<VideoItem>()
      val featuredImageList = mutableListOf<FeaturedImageItem>()
      val featuredVideoList = mutableListOf<FeaturedVideoItem>()
      var item: MediaItem?
      var feature: MediaItem?
      for (i in list) {
        item = i
        feature = null
        // Each entry is resolved to a base item and a featured record, whichever of the two was
        // passed, so trashing either form marks both.
        when (i) {
          is FeaturedImageItem -> {
            feature = i
            item = mediaDao.getImage(i.mediaId)
          }
          is FeaturedVideoItem -> {
            feature = i
            item = mediaDao.getVideo(i.mediaId)
          }
          is ImageItem -> {
            feature = mediaDao.getFeaturedImage(i.mediaId)
          }
          is VideoItem -> {
            feature = mediaDao.getFeaturedVideo(i.mediaId)
          }
        }
        item?.let { image ->
          when (image) {
            is ImageItem -> imageList.add(image)
            is VideoItem -> videoList.add(image)
          }
          recyclerViewItems.add(image)
        }
        feature?.let {
          // A trashed featured record is also taken out of favorites.
          it.isRecycled = true
          it.isFavorite = false
          when (it) {
            is FeaturedImageItem -> featuredImageList.add(it)
            is FeaturedVideoItem -> featuredVideoList.add(it)
          }
        }
      }
      if (imageList.isNotEmpty()) {
        mediaDao.replaceImages(imageList)
      }
      if (videoList.isNotEmpty()) {
        mediaDao.removeVideos(videoList)
      }
      if (featuredImageList.isNotEmpty()) {
        mediaDao.setFeaturedImages(featuredImageList)
      }
      if (featuredVideoList.isNotEmpty()) {
        mediaDao.replaceFeaturedVideos(featuredVideoList)
      }
      // Only base items are dropped from the cache, after the lock is released.
      removeFromMemoryCache(recyclerViewItems)
    } finally {
      syncLock.unlock()
    }
  }
}

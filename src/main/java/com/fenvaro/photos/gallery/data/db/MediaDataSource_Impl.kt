package com.fenvaro.photos.gallery.data.db

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as dbQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.data.media.MediaDataSource
import app.gallery.model.SortableKey
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * MediaDataSource over AppMediaDatabase, written the way Room writes a DAO: one insertion,
 * update or deletion adapter per table and operation, queries with their values as parameters,
 * and each write in one transaction. The member names do not tell the operation; the KDoc on each
 * method does.
 *
 * Columns and fields: _id=mediaId, datetaken=timestamp, date_added and date_modified=timestamp in
 * seconds (the beans keep no own field for them), title=title2, _display_name=fileName,
 * mime_type=mimeType2, _size=size, _data=path2, bucket_id=bucketId,
 * bucket_display_name=bucketName, favorite=isFavorite, private=isCopied, privatePath=copiedPath,
 * recycled=isRecycled, recycledDate=recycleTime, recycleBinPath=recyclePath, admin=adminArea,
 * clickTimes=mediaFlags, label=searchText, mediaYear=path, mediaMonth=mimeType, mediaDay=title,
 * mediaTimelineMonth=name; the others keep their names. TopAlbum rows are SortableKey(sortKey =
 * bucket_id, label = _data, extra = add_time).
 */
class MediaDataSource_Impl(private val __db: RoomDatabase) : MediaDataSource {

    private val __insertionAdapterOfImageItem = object : EntityInsertionAdapter<ImageItem>(__db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `ImageItem` (`_id`,`datetaken`,`date_added`,`date_modified`,`title`,`_display_name`,`mime_type`,`width`,`height`,`_size`,`_data`,`bucket_id`,`bucket_display_name`,`latitude`,`longitude`,`favorite`,`private`,`privatePath`,`recycled`,`recycledDate`,`recycleBinPath`,`address`,`admin`,`locality`,`thoroughfare`,`countryName`,`clickTimes`,`orientation`,`label`,`mediaYear`,`mediaMonth`,`mediaDay`,`mediaTimelineMonth`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: ImageItem) {
            bindMedia(statement, entity)
        }
    }

    private val __insertionAdapterOfVideoItem = object : EntityInsertionAdapter<VideoItem>(__db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `VideoItem` (`_id`,`datetaken`,`date_added`,`date_modified`,`title`,`_display_name`,`mime_type`,`width`,`height`,`_size`,`_data`,`bucket_id`,`bucket_display_name`,`latitude`,`longitude`,`favorite`,`private`,`privatePath`,`recycled`,`recycledDate`,`recycleBinPath`,`address`,`admin`,`locality`,`thoroughfare`,`countryName`,`clickTimes`,`duration`,`resolution`,`label`,`mediaYear`,`mediaMonth`,`mediaDay`,`mediaTimelineMonth`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: VideoItem) {
            bindMedia(statement, entity)
        }
    }

    private val __insertionAdapterOfFeaturedImageItem = object : EntityInsertionAdapter<FeaturedImageItem>(__db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `FeaturedImageItem` (`_id`,`datetaken`,`date_added`,`date_modified`,`title`,`_display_name`,`mime_type`,`width`,`height`,`_size`,`_data`,`bucket_id`,`bucket_display_name`,`latitude`,`longitude`,`favorite`,`private`,`privatePath`,`recycled`,`recycledDate`,`recycleBinPath`,`address`,`admin`,`locality`,`thoroughfare`,`countryName`,`clickTimes`,`orientation`,`featuredYear`,`label`,`mediaYear`,`mediaMonth`,`mediaDay`,`mediaTimelineMonth`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: FeaturedImageItem) {
            bindMedia(statement, entity)
        }
    }

    private val __insertionAdapterOfFeaturedVideoItem = object : EntityInsertionAdapter<FeaturedVideoItem>(__db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `FeaturedVideoItem` (`_id`,`datetaken`,`date_added`,`date_modified`,`title`,`_display_name`,`mime_type`,`width`,`height`,`_size`,`_data`,`bucket_id`,`bucket_display_name`,`latitude`,`longitude`,`favorite`,`private`,`privatePath`,`recycled`,`recycledDate`,`recycleBinPath`,`address`,`admin`,`locality`,`thoroughfare`,`countryName`,`clickTimes`,`duration`,`resolution`,`featuredYear`,`label`,`mediaYear`,`mediaMonth`,`mediaDay`,`mediaTimelineMonth`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: FeaturedVideoItem) {
            bindMedia(statement, entity)
        }
    }

    private val __insertionAdapterOfTopAlbum = object : EntityInsertionAdapter<SortableKey>(__db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `TopAlbum` (`bucket_id`,`_data`,`add_time`) VALUES (?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: SortableKey) {
            statement.bindLong(1, entity.sortKey)
            val label = entity.label
            if (label == null) {
                statement.bindNull(2)
            } else {
                statement.bindString(2, label)
            }
            statement.bindLong(3, entity.extra)
        }
    }

    private val __updateAdapterOfImageItem = object : EntityDeletionOrUpdateAdapter<ImageItem>(__db) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `ImageItem` SET `_id` = ?,`datetaken` = ?,`date_added` = ?,`date_modified` = ?,`title` = ?,`_display_name` = ?,`mime_type` = ?,`width` = ?,`height` = ?,`_size` = ?,`_data` = ?,`bucket_id` = ?,`bucket_display_name` = ?,`latitude` = ?,`longitude` = ?,`favorite` = ?,`private` = ?,`privatePath` = ?,`recycled` = ?,`recycledDate` = ?,`recycleBinPath` = ?,`address` = ?,`admin` = ?,`locality` = ?,`thoroughfare` = ?,`countryName` = ?,`clickTimes` = ?,`orientation` = ?,`label` = ?,`mediaYear` = ?,`mediaMonth` = ?,`mediaDay` = ?,`mediaTimelineMonth` = ? WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: ImageItem) {
            val next = bindMedia(statement, entity)
            statement.bindLong(next, entity.mediaId.toLong())
        }
    }

    private val __updateAdapterOfVideoItem = object : EntityDeletionOrUpdateAdapter<VideoItem>(__db) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `VideoItem` SET `_id` = ?,`datetaken` = ?,`date_added` = ?,`date_modified` = ?,`title` = ?,`_display_name` = ?,`mime_type` = ?,`width` = ?,`height` = ?,`_size` = ?,`_data` = ?,`bucket_id` = ?,`bucket_display_name` = ?,`latitude` = ?,`longitude` = ?,`favorite` = ?,`private` = ?,`privatePath` = ?,`recycled` = ?,`recycledDate` = ?,`recycleBinPath` = ?,`address` = ?,`admin` = ?,`locality` = ?,`thoroughfare` = ?,`countryName` = ?,`clickTimes` = ?,`duration` = ?,`resolution` = ?,`label` = ?,`mediaYear` = ?,`mediaMonth` = ?,`mediaDay` = ?,`mediaTimelineMonth` = ? WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: VideoItem) {
            val next = bindMedia(statement, entity)
            statement.bindLong(next, entity.mediaId.toLong())
        }
    }

    private val __updateAdapterOfFeaturedImageItem = object : EntityDeletionOrUpdateAdapter<FeaturedImageItem>(__db) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `FeaturedImageItem` SET `_id` = ?,`datetaken` = ?,`date_added` = ?,`date_modified` = ?,`title` = ?,`_display_name` = ?,`mime_type` = ?,`width` = ?,`height` = ?,`_size` = ?,`_data` = ?,`bucket_id` = ?,`bucket_display_name` = ?,`latitude` = ?,`longitude` = ?,`favorite` = ?,`private` = ?,`privatePath` = ?,`recycled` = ?,`recycledDate` = ?,`recycleBinPath` = ?,`address` = ?,`admin` = ?,`locality` = ?,`thoroughfare` = ?,`countryName` = ?,`clickTimes` = ?,`orientation` = ?,`featuredYear` = ?,`label` = ?,`mediaYear` = ?,`mediaMonth` = ?,`mediaDay` = ?,`mediaTimelineMonth` = ? WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: FeaturedImageItem) {
            val next = bindMedia(statement, entity)
            statement.bindLong(next, entity.mediaId.toLong())
        }
    }

    private val __updateAdapterOfFeaturedVideoItem = object : EntityDeletionOrUpdateAdapter<FeaturedVideoItem>(__db) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `FeaturedVideoItem` SET `_id` = ?,`datetaken` = ?,`date_added` = ?,`date_modified` = ?,`title` = ?,`_display_name` = ?,`mime_type` = ?,`width` = ?,`height` = ?,`_size` = ?,`_data` = ?,`bucket_id` = ?,`bucket_display_name` = ?,`latitude` = ?,`longitude` = ?,`favorite` = ?,`private` = ?,`privatePath` = ?,`recycled` = ?,`recycledDate` = ?,`recycleBinPath` = ?,`address` = ?,`admin` = ?,`locality` = ?,`thoroughfare` = ?,`countryName` = ?,`clickTimes` = ?,`duration` = ?,`resolution` = ?,`featuredYear` = ?,`label` = ?,`mediaYear` = ?,`mediaMonth` = ?,`mediaDay` = ?,`mediaTimelineMonth` = ? WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: FeaturedVideoItem) {
            val next = bindMedia(statement, entity)
            statement.bindLong(next, entity.mediaId.toLong())
        }
    }

    private val __deletionAdapterOfImageItem = deletionAdapter<ImageItem>("ImageItem")
    private val __deletionAdapterOfVideoItem = deletionAdapter<VideoItem>("VideoItem")
    private val __deletionAdapterOfFeaturedImageItem = deletionAdapter<FeaturedImageItem>("FeaturedImageItem")
    private val __deletionAdapterOfFeaturedVideoItem = deletionAdapter<FeaturedVideoItem>("FeaturedVideoItem")
    private val __deletionAdapterOfCacheImageItem = deletionAdapter<CacheImageItem>("CacheImageItem")
    private val __deletionAdapterOfCacheVideoItem = deletionAdapter<CacheVideoItem>("CacheVideoItem")

    private val __deletionAdapterOfTopAlbum = object : EntityDeletionOrUpdateAdapter<SortableKey>(__db) {
        override fun createQuery(): String = "DELETE FROM `TopAlbum` WHERE `bucket_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: SortableKey) {
            statement.bindLong(1, entity.sortKey)
        }
    }

    // ---- TopAlbum: the pinned ("top") albums, also the album order of the album list ----

    /** Pins an album (markAlbumTop): inserts or replaces its TopAlbum row. */
    override fun addAlbum(album: SortableKey) {
        write { __insertionAdapterOfTopAlbum.insert(album) }
    }

    /** Unpins an album (markAlbumTop): deletes its TopAlbum row, by bucket_id. */
    override fun updateAlbum(album: SortableKey) {
        write { __deletionAdapterOfTopAlbum.handle(album) }
    }

    /** Deletes the given TopAlbum rows (pins of albums that no longer exist). */
    override fun updateAlbums(list: List<SortableKey>) {
        write { __deletionAdapterOfTopAlbum.handleMultiple(list) }
    }

    /** The TopAlbum row of album (bucket id) index, or null when it is not pinned. */
    override fun getAlbum(index: Int): SortableKey? =
        query("SELECT * FROM `TopAlbum` WHERE `bucket_id` = ?", index.toLong()) { readAlbums(it).firstOrNull() }

    /**
     * All TopAlbum rows ordered by bucket_id, the order SortableKey compares in, so callers can
     * binary-search them; the list is mutable (callers remove what they matched).
     */
    override fun getAlbums(): MutableList<SortableKey> =
        query("SELECT * FROM `TopAlbum` ORDER BY `bucket_id` ASC") { readAlbums(it) }

    // ---- ImageItem ----

    /** Inserts the image row, replacing a row with the same _id. */
    override fun addImage(image: ImageItem) {
        write { __insertionAdapterOfImageItem.insert(image) }
    }

    /** Updates the image row (by _id) with the item's fields. */
    override fun removeImage(imageItem: ImageItem) {
        write { __updateAdapterOfImageItem.handle(imageItem) }
    }

    /** Deletes the image row (by _id). */
    override fun updateImage(imageItem: ImageItem) {
        write { __deletionAdapterOfImageItem.handle(imageItem) }
    }

    /** Inserts the image rows, replacing rows with the same _id. */
    override fun removeImages(list: List<ImageItem>) {
        write { __insertionAdapterOfImageItem.insert(list) }
    }

    /** Updates the image rows (by _id). */
    override fun updateImages(list: List<ImageItem>) {
        write { __updateAdapterOfImageItem.handleMultiple(list) }
    }

    /** Deletes the image rows (by _id). */
    override fun replaceImages(list: List<ImageItem>) {
        write { __deletionAdapterOfImageItem.handleMultiple(list) }
    }

    /** The image row with _id index, or null. */
    override fun getImage(index: Int): ImageItem? =
        query("SELECT * FROM `ImageItem` WHERE `_id` = ?", index.toLong()) { readImages(it) { ImageItem() }.firstOrNull() }

    /** The image row with _id id, or null. */
    override fun getImageById(id: Long): ImageItem? =
        query("SELECT * FROM `ImageItem` WHERE `_id` = ?", id) { readImages(it) { ImageItem() }.firstOrNull() }

    /** Every image row. */
    override fun getImageList(): List<ImageItem> =
        query("SELECT * FROM `ImageItem`") { readImages(it) { ImageItem() } }

    /** Images for the search: rows neither private nor recycled. */
    override fun getAllImages(): List<ImageItem> =
        query("SELECT * FROM `ImageItem` WHERE `private` = 0 AND `recycled` = 0") { readImages(it) { ImageItem() } }

    /** Favorite images (favorites album): favorite rows neither private nor recycled, newest first. */
    override fun getCachedImages(): List<ImageItem> =
        query("SELECT * FROM `ImageItem` WHERE `favorite` = 1 AND `private` = 0 AND `recycled` = 0 ORDER BY `datetaken` DESC") {
            readImages(it) { ImageItem() }
        }

    /** Private images (moved to the private album), newest first. */
    override fun getFavoriteImages(): List<ImageItem> =
        query("SELECT * FROM `ImageItem` WHERE `private` = 1 ORDER BY `datetaken` DESC") { readImages(it) { ImageItem() } }

    /** Count of private images. */
    override fun countImages(): Int =
        query("SELECT COUNT(*) FROM `ImageItem` WHERE `private` = 1") { readCount(it) }

    /** Images neither private nor recycled, newest first. */
    override fun getRecentImages(): List<ImageItem> =
        query("SELECT * FROM `ImageItem` WHERE `private` = 0 AND `recycled` = 0 ORDER BY `datetaken` DESC") {
            readImages(it) { ImageItem() }
        }

    /** Every recycled image, whatever its recycle date. */
    override fun getTrashImages(): List<ImageItem> =
        query("SELECT * FROM `ImageItem` WHERE `recycled` = 1") { readImages(it) { ImageItem() } }

    /** Recycle bin images: recycled at or after albumId (a time in ms, e.g. 15 days ago), latest first. */
    override fun getImagesByAlbum(albumId: Long): List<ImageItem> =
        query("SELECT * FROM `ImageItem` WHERE `recycled` = 1 AND `recycledDate` >= ? ORDER BY `recycledDate` DESC", albumId) {
            readImages(it) { ImageItem() }
        }

    /** Expired recycled images: recycled before date (ms), due for pruning. */
    override fun getImagesByDate(date: Long): List<ImageItem> =
        query("SELECT * FROM `ImageItem` WHERE `recycled` = 1 AND `recycledDate` < ?", date) { readImages(it) { ImageItem() } }

    /** Count of recycle bin images: images recycled at or after date (ms). */
    override fun countVideosByDate(date: Long): Int =
        query("SELECT COUNT(*) FROM `ImageItem` WHERE `recycled` = 1 AND `recycledDate` >= ?", date) { readCount(it) }

    // ---- VideoItem ----

    /** Inserts the video row, replacing a row with the same _id. */
    override fun removeVideo(videoItem: VideoItem) {
        write { __insertionAdapterOfVideoItem.insert(videoItem) }
    }

    /** Updates the video row (by _id) with the item's fields. */
    override fun addVideo(video: VideoItem) {
        write { __updateAdapterOfVideoItem.handle(video) }
    }

    /** Deletes the video row (by _id). */
    override fun updateVideo(videoItem: VideoItem) {
        write { __deletionAdapterOfVideoItem.handle(videoItem) }
    }

    /** Inserts the video rows, replacing rows with the same _id. */
    override fun updateVideos(list: List<VideoItem>) {
        write { __insertionAdapterOfVideoItem.insert(list) }
    }

    /** Updates the video rows (by _id). */
    override fun insertVideos(list: List<VideoItem>) {
        write { __updateAdapterOfVideoItem.handleMultiple(list) }
    }

    /** Deletes the video rows (by _id). */
    override fun removeVideos(list: List<VideoItem>) {
        write { __deletionAdapterOfVideoItem.handleMultiple(list) }
    }

    /** The video row with _id index, or null. */
    override fun getVideo(index: Int): VideoItem? =
        query("SELECT * FROM `VideoItem` WHERE `_id` = ?", index.toLong()) { readVideos(it) { VideoItem() }.firstOrNull() }

    /** The video row with _id id, or null. */
    override fun getVideoById(id: Long): VideoItem? =
        query("SELECT * FROM `VideoItem` WHERE `_id` = ?", id) { readVideos(it) { VideoItem() }.firstOrNull() }

    /** Every video row. */
    override fun getAllVideos(): List<VideoItem> =
        query("SELECT * FROM `VideoItem`") { readVideos(it) { VideoItem() } }

    /** Videos for the search: rows neither private nor recycled. */
    override fun getVideoList(): List<VideoItem> =
        query("SELECT * FROM `VideoItem` WHERE `private` = 0 AND `recycled` = 0") { readVideos(it) { VideoItem() } }

    /** Videos whose metadata the first sync pass fills: rows neither private nor recycled, newest first. */
    override fun getFavoriteVideos(): List<VideoItem> =
        query("SELECT * FROM `VideoItem` WHERE `private` = 0 AND `recycled` = 0 ORDER BY `datetaken` DESC") {
            readVideos(it) { VideoItem() }
        }

    /** Favorite videos (favorites album): favorite rows neither private nor recycled, newest first. */
    override fun getVideos(): List<VideoItem> =
        query("SELECT * FROM `VideoItem` WHERE `favorite` = 1 AND `private` = 0 AND `recycled` = 0 ORDER BY `datetaken` DESC") {
            readVideos(it) { VideoItem() }
        }

    /** Private videos (moved to the private album), newest first. */
    override fun getAllVideosSorted(): List<VideoItem> =
        query("SELECT * FROM `VideoItem` WHERE `private` = 1 ORDER BY `datetaken` DESC") { readVideos(it) { VideoItem() } }

    /** Count of private videos. */
    override fun getVideoCount(): Int =
        query("SELECT COUNT(*) FROM `VideoItem` WHERE `private` = 1") { readCount(it) }

    /** Videos neither private nor recycled, newest first. */
    override fun getRecentVideos(): List<VideoItem> =
        query("SELECT * FROM `VideoItem` WHERE `private` = 0 AND `recycled` = 0 ORDER BY `datetaken` DESC") {
            readVideos(it) { VideoItem() }
        }

    /** Recycle bin videos: recycled at or after albumId (a time in ms, e.g. 15 days ago), latest first. */
    override fun getVideosByAlbum(albumId: Long): List<VideoItem> =
        query("SELECT * FROM `VideoItem` WHERE `recycled` = 1 AND `recycledDate` >= ? ORDER BY `recycledDate` DESC", albumId) {
            readVideos(it) { VideoItem() }
        }

    /** Expired recycled videos: recycled before date (ms), due for pruning. */
    override fun getVideosByDate(date: Long): List<VideoItem> =
        query("SELECT * FROM `VideoItem` WHERE `recycled` = 1 AND `recycledDate` < ?", date) { readVideos(it) { VideoItem() } }

    /** Count of recycle bin videos: videos recycled at or after albumId (a time in ms). */
    override fun countImagesByAlbum(albumId: Long): Int =
        query("SELECT COUNT(*) FROM `VideoItem` WHERE `recycled` = 1 AND `recycledDate` >= ?", albumId) { readCount(it) }

    // ---- FeaturedImageItem ----

    /** Inserts the featured image row, replacing a row with the same _id. */
    override fun updateFeaturedImage(image: FeaturedImageItem) {
        write { __insertionAdapterOfFeaturedImageItem.insert(image) }
    }

    /** Updates the featured image row (by _id). */
    override fun addFeaturedImage(image: FeaturedImageItem) {
        write { __updateAdapterOfFeaturedImageItem.handle(image) }
    }

    /** Deletes the featured image row (by _id). */
    override fun removeFeaturedImage(featuredImageItem: FeaturedImageItem) {
        write { __deletionAdapterOfFeaturedImageItem.handle(featuredImageItem) }
    }

    /** Inserts the featured image rows, replacing rows with the same _id. */
    override fun updateFeaturedImages(list: List<FeaturedImageItem>) {
        write { __insertionAdapterOfFeaturedImageItem.insert(list) }
    }

    /** Updates the featured image rows (by _id). */
    override fun setFeaturedImages(list: List<FeaturedImageItem>) {
        write { __updateAdapterOfFeaturedImageItem.handleMultiple(list) }
    }

    /** Deletes the featured image rows (by _id). */
    override fun replaceFeaturedImages(list: List<FeaturedImageItem>) {
        write { __deletionAdapterOfFeaturedImageItem.handleMultiple(list) }
    }

    /** The featured image row of the image with _id index, or null. */
    override fun getFeaturedImage(index: Int): FeaturedImageItem? =
        query("SELECT * FROM `FeaturedImageItem` WHERE `_id` = ?", index.toLong()) {
            readImages(it) { FeaturedImageItem() }.firstOrNull()
        }

    // ---- FeaturedVideoItem ----

    /** Inserts the featured video row, replacing a row with the same _id. */
    override fun removeFeaturedVideo(featuredVideoItem: FeaturedVideoItem) {
        write { __insertionAdapterOfFeaturedVideoItem.insert(featuredVideoItem) }
    }

    /** Updates the featured video row (by _id). */
    override fun updateFeaturedVideo(featuredVideoItem: FeaturedVideoItem) {
        write { __updateAdapterOfFeaturedVideoItem.handle(featuredVideoItem) }
    }

    /** Deletes the featured video row (by _id). */
    override fun addFeaturedVideo(video: FeaturedVideoItem) {
        write { __deletionAdapterOfFeaturedVideoItem.handle(video) }
    }

    /** Inserts the featured video rows, replacing rows with the same _id. */
    override fun updateFeaturedVideos(list: List<FeaturedVideoItem>) {
        write { __insertionAdapterOfFeaturedVideoItem.insert(list) }
    }

    /** Updates the featured video rows (by _id). */
    override fun replaceFeaturedVideos(list: List<FeaturedVideoItem>) {
        write { __updateAdapterOfFeaturedVideoItem.handleMultiple(list) }
    }

    /** Deletes the featured video rows (by _id). */
    override fun setFeaturedVideos(list: List<FeaturedVideoItem>) {
        write { __deletionAdapterOfFeaturedVideoItem.handleMultiple(list) }
    }

    /** The featured video row of the video with _id index, or null. */
    override fun getFeaturedVideo(index: Int): FeaturedVideoItem? =
        query("SELECT * FROM `FeaturedVideoItem` WHERE `_id` = ?", index.toLong()) {
            readVideos(it) { FeaturedVideoItem() }.firstOrNull()
        }

    // ---- CacheImageItem, CacheVideoItem ----

    /** Cache images of the folder whose bucket id (lowercased path's hash) is type. */
    override fun getCacheImages(type: Int): List<CacheImageItem> =
        query("SELECT * FROM `CacheImageItem` WHERE `bucket_id` = ?", type.toLong()) { readImages(it) { CacheImageItem() } }

    /** Cache videos of the folder whose bucket id (lowercased path's hash) is type. */
    override fun getCacheVideos(type: Int): List<CacheVideoItem> =
        query("SELECT * FROM `CacheVideoItem` WHERE `bucket_id` = ?", type.toLong()) { readVideos(it) { CacheVideoItem() } }

    /** Deletes the cache image rows (by _id). */
    override fun replaceCacheImages(list: List<CacheImageItem>) {
        write { __deletionAdapterOfCacheImageItem.handleMultiple(list) }
    }

    /** Deletes the cache video rows (by _id). */
    override fun updateCacheVideos(list: List<CacheVideoItem>) {
        write { __deletionAdapterOfCacheVideoItem.handleMultiple(list) }
    }

    // ---- helpers ----

    private fun <T> deletionAdapter(table: String) = object : EntityDeletionOrUpdateAdapter<T>(__db) {
        override fun createQuery(): String = "DELETE FROM `$table` WHERE `_id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: T) {
            statement.bindLong(1, (entity as MediaItem).mediaId.toLong())
        }
    }

    /** Runs block in one transaction, as Room's DAO writes do. */
    private inline fun write(block: () -> Unit) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            block()
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /** Runs sql with the Long args bound in order and maps its cursor with read. */
    private inline fun <R> query(sql: String, vararg args: Long, read: (Cursor) -> R): R {
        val _statement = RoomSQLiteQuery.acquire(sql, args.size)
        for (i in args.indices) {
            _statement.bindLong(i + 1, args[i])
        }
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _statement, false, null)
        try {
            return read(_cursor)
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    private fun readCount(cursor: Cursor): Int = if (cursor.moveToFirst()) cursor.getInt(0) else 0

    private fun readAlbums(cursor: Cursor): MutableList<SortableKey> {
        val _cursorIndexOfBucketId = getColumnIndexOrThrow(cursor, "bucket_id")
        val _cursorIndexOfData = getColumnIndexOrThrow(cursor, "_data")
        val _cursorIndexOfAddTime = getColumnIndexOrThrow(cursor, "add_time")
        val _result = ArrayList<SortableKey>(cursor.count)
        while (cursor.moveToNext()) {
            val label = if (cursor.isNull(_cursorIndexOfData)) null else cursor.getString(_cursorIndexOfData)
            _result.add(SortableKey(cursor.getLong(_cursorIndexOfBucketId), label, cursor.getLong(_cursorIndexOfAddTime)))
        }
        return _result
    }

    private fun <T : ImageItem> readImages(cursor: Cursor, create: () -> T): List<T> {
        val columns = MediaColumns(cursor)
        val _cursorIndexOfOrientation = getColumnIndexOrThrow(cursor, "orientation")
        val _cursorIndexOfFeaturedYear = getColumnIndex(cursor, "featuredYear")
        val _result = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) {
            val item = create()
            columns.read(cursor, item)
            item.orientation = cursor.getInt(_cursorIndexOfOrientation)
            if (item is FeaturedImageItem && _cursorIndexOfFeaturedYear >= 0) {
                item.featuredYear = cursor.getStringOrNull(_cursorIndexOfFeaturedYear)
            }
            _result.add(item)
        }
        return _result
    }

    private fun <T : VideoItem> readVideos(cursor: Cursor, create: () -> T): List<T> {
        val columns = MediaColumns(cursor)
        val _cursorIndexOfDuration = getColumnIndexOrThrow(cursor, "duration")
        val _cursorIndexOfResolution = getColumnIndexOrThrow(cursor, "resolution")
        val _cursorIndexOfFeaturedYear = getColumnIndex(cursor, "featuredYear")
        val _result = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) {
            val item = create()
            columns.read(cursor, item)
            item.duration = cursor.getLong(_cursorIndexOfDuration)
            item.resolution = cursor.getStringOrNull(_cursorIndexOfResolution)
            if (item is FeaturedVideoItem && _cursorIndexOfFeaturedYear >= 0) {
                item.featuredYear = cursor.getStringOrNull(_cursorIndexOfFeaturedYear)
            }
            _result.add(item)
        }
        return _result
    }

    /** The column indexes every media table shares, looked up once per query. */
    private class MediaColumns(cursor: Cursor) {
        private val id = getColumnIndexOrThrow(cursor, "_id")
        private val datetaken = getColumnIndexOrThrow(cursor, "datetaken")
        private val title = getColumnIndexOrThrow(cursor, "title")
        private val displayName = getColumnIndexOrThrow(cursor, "_display_name")
        private val mimeType = getColumnIndexOrThrow(cursor, "mime_type")
        private val width = getColumnIndexOrThrow(cursor, "width")
        private val height = getColumnIndexOrThrow(cursor, "height")
        private val size = getColumnIndexOrThrow(cursor, "_size")
        private val data = getColumnIndexOrThrow(cursor, "_data")
        private val bucketId = getColumnIndexOrThrow(cursor, "bucket_id")
        private val bucketDisplayName = getColumnIndexOrThrow(cursor, "bucket_display_name")
        private val latitude = getColumnIndexOrThrow(cursor, "latitude")
        private val longitude = getColumnIndexOrThrow(cursor, "longitude")
        private val favorite = getColumnIndexOrThrow(cursor, "favorite")
        private val private_ = getColumnIndexOrThrow(cursor, "private")
        private val privatePath = getColumnIndexOrThrow(cursor, "privatePath")
        private val recycled = getColumnIndexOrThrow(cursor, "recycled")
        private val recycledDate = getColumnIndexOrThrow(cursor, "recycledDate")
        private val recycleBinPath = getColumnIndexOrThrow(cursor, "recycleBinPath")
        private val address = getColumnIndexOrThrow(cursor, "address")
        private val admin = getColumnIndexOrThrow(cursor, "admin")
        private val locality = getColumnIndexOrThrow(cursor, "locality")
        private val thoroughfare = getColumnIndexOrThrow(cursor, "thoroughfare")
        private val countryName = getColumnIndexOrThrow(cursor, "countryName")
        private val clickTimes = getColumnIndexOrThrow(cursor, "clickTimes")
        private val label = getColumnIndexOrThrow(cursor, "label")
        private val mediaYear = getColumnIndexOrThrow(cursor, "mediaYear")
        private val mediaMonth = getColumnIndexOrThrow(cursor, "mediaMonth")
        private val mediaDay = getColumnIndexOrThrow(cursor, "mediaDay")
        private val mediaTimelineMonth = getColumnIndexOrThrow(cursor, "mediaTimelineMonth")

        fun read(cursor: Cursor, item: MediaItem) {
            item.mediaId = cursor.getInt(id)
            item.timestamp = cursor.getLong(datetaken)
            item.title2 = cursor.getStringOrNull(title)
            item.fileName = cursor.getStringOrNull(displayName)
            item.mimeType2 = cursor.getStringOrNull(mimeType)
            item.width = cursor.getInt(width)
            item.height = cursor.getInt(height)
            item.size = cursor.getLong(size)
            item.path2 = cursor.getStringOrNull(data)
            item.bucketId = cursor.getInt(bucketId)
            item.bucketName = cursor.getStringOrNull(bucketDisplayName)
            item.latitude = cursor.getDouble(latitude)
            item.longitude = cursor.getDouble(longitude)
            item.isFavorite = cursor.getInt(favorite) != 0
            item.isCopied = cursor.getInt(private_) != 0
            item.copiedPath = cursor.getStringOrNull(privatePath)
            item.isRecycled = cursor.getInt(recycled) != 0
            item.recycleTime = cursor.getLong(recycledDate)
            item.recyclePath = cursor.getStringOrNull(recycleBinPath)
            item.address = cursor.getStringOrNull(address)
            item.adminArea = cursor.getStringOrNull(admin)
            item.locality = cursor.getStringOrNull(locality)
            item.thoroughfare = cursor.getStringOrNull(thoroughfare)
            item.countryName = cursor.getStringOrNull(countryName)
            item.mediaFlags = cursor.getInt(clickTimes)
            item.searchText = cursor.getStringOrNull(label)
            item.path = cursor.getStringOrNull(mediaYear)
            item.mimeType = cursor.getStringOrNull(mediaMonth)
            item.title = cursor.getStringOrNull(mediaDay)
            item.name = cursor.getStringOrNull(mediaTimelineMonth)
        }
    }

    private companion object {
        fun Cursor.getStringOrNull(index: Int): String? = if (isNull(index)) null else getString(index)

        fun SupportSQLiteStatement.bindStringOrNull(index: Int, value: String?) {
            if (value == null) bindNull(index) else bindString(index, value)
        }

        /**
         * Binds the item's columns in the order of the insert and update statements: the shared
         * columns, clickTimes, then orientation (images) or duration and resolution (videos),
         * featuredYear (featured rows), label and the four date texts. Returns the next index.
         */
        fun bindMedia(statement: SupportSQLiteStatement, item: MediaItem): Int {
            statement.bindLong(1, item.mediaId.toLong())
            statement.bindLong(2, item.timestamp)
            statement.bindLong(3, item.timestamp / 1000)
            statement.bindLong(4, item.timestamp / 1000)
            statement.bindStringOrNull(5, item.title2)
            statement.bindStringOrNull(6, item.fileName)
            statement.bindStringOrNull(7, item.mimeType2)
            statement.bindLong(8, item.width.toLong())
            statement.bindLong(9, item.height.toLong())
            statement.bindLong(10, item.size)
            statement.bindStringOrNull(11, item.path2)
            statement.bindLong(12, item.bucketId.toLong())
            statement.bindStringOrNull(13, item.bucketName)
            statement.bindDouble(14, item.latitude)
            statement.bindDouble(15, item.longitude)
            statement.bindLong(16, if (item.isFavorite) 1L else 0L)
            statement.bindLong(17, if (item.isCopied) 1L else 0L)
            statement.bindStringOrNull(18, item.copiedPath)
            statement.bindLong(19, if (item.isRecycled) 1L else 0L)
            statement.bindLong(20, item.recycleTime)
            statement.bindStringOrNull(21, item.recyclePath)
            statement.bindStringOrNull(22, item.address)
            statement.bindStringOrNull(23, item.adminArea)
            statement.bindStringOrNull(24, item.locality)
            statement.bindStringOrNull(25, item.thoroughfare)
            statement.bindStringOrNull(26, item.countryName)
            statement.bindLong(27, item.mediaFlags.toLong())
            var index = 28
            if (item is VideoItem) {
                statement.bindLong(index++, item.duration)
                statement.bindStringOrNull(index++, item.resolution)
            } else {
                statement.bindLong(index++, item.orientation.toLong())
            }
            if (item is FeaturedImageItem) {
                statement.bindStringOrNull(index++, item.featuredYear)
            } else if (item is FeaturedVideoItem) {
                statement.bindStringOrNull(index++, item.featuredYear)
            }
            statement.bindStringOrNull(index++, item.searchText)
            statement.bindStringOrNull(index++, item.path)
            statement.bindStringOrNull(index++, item.mimeType)
            statement.bindStringOrNull(index++, item.title)
            statement.bindStringOrNull(index++, item.name)
            return index
        }
    }
}

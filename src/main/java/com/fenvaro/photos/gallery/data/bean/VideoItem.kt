/*
 * Maps one MediaStore video row to an app object and back, in the same way as the image row class
 * but with duration and resolution. fromCursor reads a row queried with PROJECTION through column
 * positions cached in companion fields shared by every call, and it falls back to the modification
 * time when a row has no date taken. resolution is the one field this class adds to MediaItem's
 * copy and parcel paths; it is written after the base fields, so CacheVideoItem and
 * FeaturedVideoItem can append theirs after it. toContentValues feeds an insert at insertUri, and
 * queryUri and contentUri address the existing row by mediaId.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log

/**
 * Left open so the cache and featured video rows inherit the URIs, the column mapping and the
 * resolution handling.
 */
open class VideoItem : MediaItem {

    constructor() : super()

    /**
     * Reads resolution only after super(parcel) has consumed the base fields, mirroring
     * writeToParcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        resolution = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Subclasses call this before writing their own fields, so resolution sits between the
        // base fields and theirs, and a reader must take them in that order.
        parcel.writeString(resolution)
    }

    constructor(other: MediaItem) : super(other) {
        // Resolution is copied only from another VideoItem; copying from an image row leaves it
        // null.
        if (other is VideoItem) resolution = other.resolution
    }

    /**
     * Identifies the video across a move, where mediaId and path change: date taken, size and
     * file name.
     */
    val key: String
        get() = "$timestamp-$size-$fileName"

    /**
     * Set by callers only: fromCursor, the copy constructor and the parcel all leave it null.
     */
    var dateText: String? = null

    var resolution: String? = null

    /**
     * Passes timestamp, which fromCursor may have taken from date_modified, as the signature's
     * time part.
     */
    override fun getMediaInfo(): MediaInfo = MediaInfo(mimeType2, timestamp, orientation)

    /**
     * Appends mediaId to the external video collection, so mediaId 7 gives a URI ending in /7.
     */
    override val queryUri: Uri
        get() = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toLong())

    override val contentUri: Uri
        get() = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId.toLong())

    /**
     * The bare video collection, used for inserting a new row.
     */
    override val insertUri: Uri
        get() = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    override fun copy(): MediaItem = VideoItem(this)

    public override fun clone(): Any = VideoItem(this)

    override fun getThumbUri(context: Context): Uri? = queryUri

    /**
     * Deletes the row from MediaStore once the old storage model moved the file away (private
     * album, recycle bin). True when a row was deleted.
     */
    override fun matches(contentResolver: ContentResolver?): Boolean {
        // A null resolver returns false without deleting.
        val resolver = contentResolver ?: return false
        return try {
            // If 0 rows are deleted, for example because the id is already gone, the result is
            // false.
            resolver.delete(contentUri, null, null) > 0
        } catch (e: Exception) {
            // Exceptions from the provider also become false.
            false
        }
    }

    /**
     * Writes duration and resolution besides the image-style columns; latitude, longitude,
     * date_added and date_modified from PROJECTION are not written.
     */
    override fun toContentValues(): ContentValues = ContentValues().apply {
        put(MediaStore.Video.Media._ID, mediaId)
        put(MediaStore.Video.Media.TITLE, title2)
        put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
        put(MediaStore.Video.Media.MIME_TYPE, mimeType2)
        put(MediaStore.Video.Media.BUCKET_ID, bucketId)
        put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, bucketName)
        put(MediaStore.Video.Media.DATE_TAKEN, timestamp)
        put(MediaStore.Video.Media.DURATION, duration)
        put(MediaStore.Video.Media.RESOLUTION, resolution)
        put(MediaStore.Video.Media.WIDTH, width)
        put(MediaStore.Video.Media.HEIGHT, height)
        put(MediaStore.Video.Media.ORIENTATION, orientation)
        put(MediaStore.Video.Media.SIZE, size)
        put(MediaStore.Video.Media.DATA, path2)
    }

    companion object CREATOR : Parcelable.Creator<VideoItem> {

        /**
         * fromCursor finds each column by name once per query and caches its index in
         * columnIndexN, N being the position in this array; the caller resets them to -1 after the
         * query.
         */
        @JvmField
        val PROJECTION: Array<String> = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.ORIENTATION
        )

        /**
         * -1 until looked up; it is also getColumnIndex's result for an absent column.
         */
        @JvmField var columnIndex0 = -1
        @JvmField var columnIndex1 = -1
        @JvmField var columnIndex2 = -1
        @JvmField var columnIndex3 = -1
        @JvmField var columnIndex4 = -1
        @JvmField var columnIndex5 = -1
        @JvmField var columnIndex6 = -1
        @JvmField var columnIndex7 = -1
        @JvmField var columnIndex8 = -1
        @JvmField var columnIndex9 = -1
        @JvmField var columnIndex10 = -1
        @JvmField var columnIndex11 = -1
        @JvmField var columnIndex12 = -1
        @JvmField var columnIndex13 = -1
        @JvmField var columnIndex14 = -1
        @JvmField var columnIndex15 = -1
        @JvmField var columnIndex16 = -1
        @JvmField var columnIndex17 = -1

        /**
         * Reads the cursor's current row, queried with PROJECTION. Returns null when the row
         * can't be read. trashed marks a row from the trash query as recycled.
         */
        fun fromCursor(cursor: Cursor, trashed: Boolean): VideoItem? {
            try {
                // All eighteen positions are resolved together on the first row, keyed on
                // columnIndex0 alone.
                if (columnIndex0 == -1) {
                    columnIndex0 = cursor.getColumnIndex(PROJECTION[0])
                    columnIndex1 = cursor.getColumnIndex(PROJECTION[1])
                    columnIndex2 = cursor.getColumnIndex(PROJECTION[2])
                    columnIndex3 = cursor.getColumnIndex(PROJECTION[3])
                    columnIndex4 = cursor.getColumnIndex(PROJECTION[4])
                    columnIndex5 = cursor.getColumnIndex(PROJECTION[5])
                    columnIndex6 = cursor.getColumnIndex(PROJECTION[6])
                    columnIndex7 = cursor.getColumnIndex(PROJECTION[7])
                    columnIndex8 = cursor.getColumnIndex(PROJECTION[8])
                    columnIndex9 = cursor.getColumnIndex(PROJECTION[9])
                    columnIndex10 = cursor.getColumnIndex(PROJECTION[10])
                    columnIndex11 = cursor.getColumnIndex(PROJECTION[11])
                    columnIndex12 = cursor.getColumnIndex(PROJECTION[12])
                    columnIndex13 = cursor.getColumnIndex(PROJECTION[13])
                    columnIndex14 = cursor.getColumnIndex(PROJECTION[14])
                    columnIndex15 = cursor.getColumnIndex(PROJECTION[15])
                    columnIndex16 = cursor.getColumnIndex(PROJECTION[16])
                    columnIndex17 = cursor.getColumnIndex(PROJECTION[17])
                }
                val item = VideoItem()
                item.mediaId = cursor.getInt(columnIndex0)
                item.title2 = cursor.getString(columnIndex1)
                item.fileName = cursor.getString(columnIndex2)
                item.mimeType2 = cursor.getString(columnIndex3)
                item.bucketId = cursor.getInt(columnIndex4)
                item.bucketName = cursor.getString(columnIndex5)
                // A positive date taken is used unchanged; only the fallback below needs scaling.
                var date = cursor.getLong(columnIndex6)
                // Without a date taken, the modification time (seconds) stands in, in ms.
                if (date <= 0) date = cursor.getLong(columnIndex8) * 1000
                // With datetaken 0 and date_modified 5000, timestamp becomes 5000000; a negative
                // date taken falls back the same way.
                item.timestamp = date
                item.width = cursor.getInt(columnIndex9)
                item.height = cursor.getInt(columnIndex10)
                // Resolution text is stored as the cursor gives it and may be null.
                item.resolution = cursor.getString(columnIndex11)
                if (columnIndex12 >= 0) item.latitude = cursor.getDouble(columnIndex12)
                if (columnIndex13 >= 0) item.longitude = cursor.getDouble(columnIndex13)
                item.duration = cursor.getLong(columnIndex14)
                item.size = cursor.getLong(columnIndex15)
                item.path2 = cursor.getString(columnIndex16)
                // Orientation, like location, is read only when its column exists; otherwise the
                // item keeps its default.
                if (columnIndex17 >= 0) item.orientation = cursor.getInt(columnIndex17)
                // Recycled state comes only from the caller's flag.
                item.isRecycled = trashed
                // A trashed row expires at date_expires (seconds), which the trash query adds.
                val expires = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_EXPIRES)
                // The expiry column is looked up on each row rather than cached; 86400 seconds
                // gives recycleTime 86400000.
                if (trashed && expires >= 0) item.recycleTime = cursor.getLong(expires) * 1000
                return item
            } catch (e: Exception) {
                // Logs under the tag VideoItem and returns null instead of throwing.
                Log.e("VideoItem", "fromCursor " + e.message)
                return null
            }
        }

        override fun createFromParcel(source: Parcel): VideoItem = VideoItem(source)

        override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
    }
}

/*
 * Maps one MediaStore image row to an app object and back. fromCursor reads a row queried with
 * PROJECTION, looking column positions up once and keeping them in companion fields that every
 * call shares, so those positions hold only for cursors with the same column layout until they are
 * reset. toContentValues writes most of the same columns for an insert at insertUri, while
 * queryUri and contentUri address the existing row by mediaId and getMediaInfo feeds the thumbnail
 * cache key. Copies, clones and parcels go through MediaItem's copy and Parcel constructors, and
 * CacheImageItem and FeaturedImageItem extend this class.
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
 * Left open so the cache and featured image rows inherit its URIs, column mapping and delete
 * behaviour, overriding only copy, clone and their own parcel fields.
 */
open class ImageItem : MediaItem {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    constructor(other: MediaItem) : super(other)

    /**
     * Identifies the picture across a move, where mediaId and path change: date taken, size and
     * file name.
     */
    val key: String
        get() = "$timestamp-$size-$fileName"

    /**
     * Set by callers only: fromCursor leaves it null, and neither the copy constructor nor the
     * parcel carries it, so a copy, a clone or a parcelled item starts with null.
     */
    var dateText: String? = null

    /**
     * Passes timestamp (the date taken) as the signature's time part, so the cache key changes
     * when timestamp, orientation or mime type does.
     */
    override fun getMediaInfo(): MediaInfo = MediaInfo(mimeType2, timestamp, orientation)

    /**
     * Both URIs append mediaId to the external images collection, so mediaId 42 gives that
     * collection URI ending in /42.
     */
    override val queryUri: Uri
        get() = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toLong())

    override val contentUri: Uri
        get() = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId.toLong())

    /**
     * The bare collection URI: an insert there lets MediaStore create the row, although the values
     * from toContentValues still include _ID.
     */
    override val insertUri: Uri
        get() = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    override fun copy(): MediaItem = ImageItem(this)

    public override fun clone(): Any = ImageItem(this)

    /**
     * Ignores context and uses the row URI for thumbnails.
     */
    override fun getThumbUri(context: Context): Uri? = queryUri

    /**
     * Deletes the row from MediaStore once the old storage model moved the file away (private
     * album, recycle bin). True when a row was deleted.
     */
    override fun matches(contentResolver: ContentResolver?): Boolean {
        // A null resolver deletes nothing and returns false.
        val resolver = contentResolver ?: return false
        return try {
            // delete returns the number of rows removed, so an id that no longer exists gives 0
            // and therefore false.
            resolver.delete(contentUri, null, null) > 0
        } catch (e: Exception) {
            // Any exception from the provider is swallowed as false, so a caller can't tell a
            // refused delete from a missing row.
            false
        }
    }

    /**
     * Covers the PROJECTION columns except latitude and longitude, which fromCursor reads but this
     * does not write.
     */
    override fun toContentValues(): ContentValues = ContentValues().apply {
        put(MediaStore.Images.Media._ID, mediaId)
        put(MediaStore.Images.Media.TITLE, title2)
        put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        put(MediaStore.Images.Media.MIME_TYPE, mimeType2)
        put(MediaStore.Images.Media.BUCKET_ID, bucketId)
        put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName)
        put(MediaStore.Images.Media.DATE_TAKEN, timestamp)
        put(MediaStore.Images.Media.WIDTH, width)
        put(MediaStore.Images.Media.HEIGHT, height)
        put(MediaStore.Images.Media.ORIENTATION, orientation)
        put(MediaStore.Images.Media.SIZE, size)
        put(MediaStore.Images.Media.DATA, path2)
    }

    /**
     * The companion is the Parcelable CREATOR and also holds the query projection and the column
     * cache shared by all fromCursor calls.
     */
    companion object CREATOR : Parcelable.Creator<ImageItem> {

        /**
         * fromCursor finds each column by name once per query and caches its index in
         * columnIndexN, N being the position in this array; the caller resets them to -1 after the
         * query.
         */
        @JvmField
        val PROJECTION: Array<String> = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATA
        )

        /**
         * -1 means not looked up yet; getColumnIndex also returns -1 for a column the cursor
         * lacks.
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

        /**
         * Reads the cursor's current row, queried with PROJECTION. Returns null when the row
         * can't be read. trashed marks a row from the trash query as recycled.
         */
        fun fromCursor(cursor: Cursor, trashed: Boolean): ImageItem? {
            try {
                // columnIndex0 alone marks whether lookup is done, so all fourteen positions are
                // filled together; a cursor without an _id column repeats the lookup on every row.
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
                }
                val item = ImageItem()
                item.mediaId = cursor.getInt(columnIndex0)
                item.title2 = cursor.getString(columnIndex1)
                item.fileName = cursor.getString(columnIndex2)
                item.mimeType2 = cursor.getString(columnIndex3)
                item.bucketId = cursor.getInt(columnIndex4)
                item.bucketName = cursor.getString(columnIndex5)
                item.timestamp = cursor.getLong(columnIndex6)
                item.width = cursor.getInt(columnIndex7)
                item.height = cursor.getInt(columnIndex8)
                // Latitude and longitude are read only when their columns exist; every other
                // column is read without that check.
                if (columnIndex9 >= 0) item.latitude = cursor.getDouble(columnIndex9)
                if (columnIndex10 >= 0) item.longitude = cursor.getDouble(columnIndex10)
                item.orientation = cursor.getInt(columnIndex11)
                item.size = cursor.getLong(columnIndex12)
                item.path2 = cursor.getString(columnIndex13)
                // The recycled state comes only from the caller's flag, not from anything in the
                // row.
                item.isRecycled = trashed
                // A trashed row expires at date_expires (seconds), which the trash query adds.
                val expires = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_EXPIRES)
                // The expiry column is looked up on each row rather than cached; date_expires
                // 86400 gives recycleTime 86400000, and an untrashed row leaves recycleTime
                // unchanged.
                if (trashed && expires >= 0) item.recycleTime = cursor.getLong(expires) * 1000
                return item
            } catch (e: Exception) {
                // Any failure while reading is logged under the tag ImageItem and turned into
                // null, so the caller gets null instead of an exception.
                Log.e("ImageItem", "fromCursor " + e.message)
                return null
            }
        }

        override fun createFromParcel(source: Parcel): ImageItem = ImageItem(source)

        override fun newArray(size: Int): Array<ImageItem?> = arrayOfNulls(size)
    }
}

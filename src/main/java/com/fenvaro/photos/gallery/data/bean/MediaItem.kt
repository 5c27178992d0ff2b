/*
 * Holds one gallery image or video: its MediaStore columns, where its file currently is, place
 * names and search fields. Items move between components through a Parcel or the copy constructor.
 * Subclasses supply the store URIs, ContentValues and copy(). The shared methods use these to copy
 * the file into the download or documents directory, put it back into MediaStore, re-read its row,
 * or delete it. The flags isCopied and isRecycled, and their paths, are how restoreOriginal finds
 * the file that copyToLocalDir or moveToRecycle wrote. Those two methods change the flags and the
 * MediaDataSource only outside scoped storage.
 */
package com.fenvaro.photos.gallery.data.bean

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import app.data.media.MediaDataSource
import app.gallery.model.FileItem
import app.gallery.model.MediaQueryFilter
import app.pinyin.MediaSaver
import app.pinyin.StoragePaths
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.Comparator
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

abstract class MediaItem : FileItem, Cloneable, MediaQueryFilter, Parcelable {
    abstract fun getMediaInfo(): MediaInfo

    abstract val queryUri: Uri

    /**
     * Row URI that updateFromResolver queries and deleteForever deletes.
     */
    abstract val contentUri: Uri

    /**
     * Collection URI that restoreOriginal inserts into outside scoped storage.
     */
    abstract val insertUri: Uri

    /**
     * MediaStore row id, used by equals, compareTo and COMPARATOR; restoreOriginal replaces it
     * with the id of the newly inserted row.
     */
    var mediaId: Int = 0
    var parentId: Int = 0

    var bucketName: String? = null

    var fileName: String? = null

    var mimeType2: String? = null
    var width = 0

    var height = 0
    var orientation = 0

    /**
     * Path of the file as the store reports it; the file operations read it as their source, and
     * restoreOriginal writes the restored location back into it.
     */
    var path2: String? = null

    var bucketId: Int = 0

    var title2: String? = null

    var latitude = 0.0

    var longitude = 0.0

    /**
     * isCopied with copiedPath, and isRecycled with recyclePath and recycleTime, record where the
     * file was copied or moved; restoreOriginal checks isRecycled before isCopied.
     */
    var isFavorite = false
    var isCopied = false
    var copiedPath: String? = null
    var isRecycled = false
    /**
     * -1 until moveToRecycle stamps the current time in milliseconds; restoreOriginal sets it to
     * 0.
     */
    var recycleTime: Long = -1L
    var recyclePath: String? = null

    var countryName: String? = null
    var adminArea: String? = null
    var locality: String? = null
    var thoroughfare: String? = null
    var address: String? = null

    var mediaFlags = 0

    var description: String? = null
    /**
     * description and tag are copied by the copy constructor but are neither written to nor read
     * from a Parcel.
     */
    var tag: Any? = null

    open var searchText: String? = null

    open var rank = -1

    constructor()

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same position in the other.
     */
    constructor(parcel: Parcel) : this() {
        timestamp = parcel.readLong()
        size = parcel.readLong()
        duration = parcel.readLong()
        path = parcel.readString()
        name = parcel.readString()
        title = parcel.readString()
        mimeType = parcel.readString()
        mediaId = parcel.readInt()
        parentId = parcel.readInt()
        bucketName = parcel.readString()
        fileName = parcel.readString()
        mimeType2 = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        orientation = parcel.readInt()
        path2 = parcel.readString()
        bucketId = parcel.readInt()
        title2 = parcel.readString()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        isFavorite = parcel.readByte()!=0.toByte()
        isCopied = parcel.readByte()!=0.toByte()
        copiedPath = parcel.readString()
        isRecycled = parcel.readByte()!=0.toByte()
        recycleTime = parcel.readLong()
        recyclePath = parcel.readString()
        countryName = parcel.readString()
        adminArea = parcel.readString()
        locality = parcel.readString()
        thoroughfare = parcel.readString()
        address = parcel.readString()
        mediaFlags = parcel.readInt()
        rank = parcel.readInt()
        searchText = parcel.readString()
    }

    /**
     * Copies every field, including description and tag; tag is a plain reference assignment, so
     * both items share the same object.
     */
    constructor(other: MediaItem) : this() {
        mediaId = other.mediaId
        parentId = other.parentId
        bucketName = other.bucketName
        fileName = other.fileName
        mimeType2 = other.mimeType2
        timestamp = other.timestamp
        size = other.size
        duration = other.duration
        path = other.path
        name = other.name
        title = other.title
        mimeType = other.mimeType
        width = other.width
        height = other.height
        orientation = other.orientation
        path2 = other.path2
        bucketId = other.bucketId
        title2 = other.title2
        latitude = other.latitude
        longitude = other.longitude
        isFavorite = other.isFavorite
        isCopied = other.isCopied
        copiedPath = other.copiedPath
        isRecycled = other.isRecycled
        recycleTime = other.recycleTime
        recyclePath = other.recyclePath
        countryName = other.countryName
        adminArea = other.adminArea
        locality = other.locality
        thoroughfare = other.thoroughfare
        address = other.address
        mediaFlags = other.mediaFlags
        rank = other.rank
        searchText = other.searchText
        description = other.description
        tag = other.tag
    }

    abstract fun copy(): MediaItem

    /**
     * restoreOriginal passes these values to MediaSaver under scoped storage; outside it, "_id"
     * and "bucket_id" are removed before the insert.
     */
    abstract fun toContentValues(): ContentValues

    abstract fun getThumbUri(context: Context): Uri?

    override fun equals(other: Any?): Boolean {
        // Compares only id, path2, duration, timestamp, size, searchText and the favorite, copied
        // and recycled flags. path2 is checked only when the other item's path2 is set, so
        // a.equals(b) skips the path check when b.path2 is null even if a.path2 is not.
        if (other !is MediaItem) return false
        return when {
            other.mediaId != this.mediaId -> false
            other.path2 != null && other.path2 != this.path2 -> false
            other.duration != this.duration -> false
            other.timestamp != this.timestamp -> false
            other.size != this.size -> false
            other.isFavorite != this.isFavorite -> false
            other.isCopied != this.isCopied -> false
            other.searchText != this.searchText -> false
            other.isRecycled != this.isRecycled -> false
            else -> true
        }
    }

    /**
     * Final and taken from the superclass, so subclasses cannot change it.
     */
    final override fun hashCode(): Int {
        return super.hashCode()
    }

    /**
     * Keeps the superclass order and breaks ties by mediaId ascending. With a tie, ids 7 and 3
     * give 4, placing 7 after 3. Against a FileItem that is not a MediaItem, a tie returns 1.
     */
    final override fun compareTo(other: FileItem): Int {
        var result = super.compareTo(other)
        if (result == 0) {
            result = if (other is MediaItem) mediaId - other.mediaId else 1
        }
        return result
    }

    /**
     * Returns false when path2 is null, the file is missing or the copy throws. Otherwise it
     * returns true with copiedPath pointing at the new file.
     */
    fun copyToLocalDir(contentResolver: ContentResolver, mediaDao: MediaDataSource): Boolean {
        val pathCopy = path2 ?: return false
        val file = File(pathCopy)
        if (!file.exists()) {
            return false
        }

        // Picks the first free name in downloadDir. For "a.jpg", with a.jpg and a(1).jpg both
        // present, it tries a(1).jpg and then settles on a(2).jpg.
        var path2Copy = StoragePaths.downloadDir + File.separatorChar + fileName
        var fileCopy = File(path2Copy)
        var fileIndex = 1
        while (fileCopy.exists()) {
            path2Copy = StoragePaths.downloadDir + File.separatorChar + FilenameUtils.getBaseName(
                fileName
            ) + "($fileIndex)." + FilenameUtils.getExtension(fileName)
            fileCopy = File(path2Copy)
            fileIndex += 1
        }

        try {
            // With scoped storage or on API 30 and above, the source is kept and Files.copy throws
            // if the target exists. Below that, the file is copied and the source deleted, which
            // makes it a move.
            if (StoragePaths.isScopedStorage) {
                Files.copy(file.toPath(), fileCopy.toPath())
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Files.copy(file.toPath(), fileCopy.toPath())
            } else {
                FileUtils.copyFile(file, fileCopy)
                FileUtils.deleteQuietly(file)
            }
        } catch (e: IOException) {
            return false
        } catch (e: NullPointerException) {
            return false
        }
        // copiedPath is set on every success, but isCopied and the data source change only outside
        // scoped storage.
        copiedPath = path2Copy
        if (!StoragePaths.isScopedStorage) {
            isCopied = true
            if (this is ImageItem) {
                mediaDao.removeImage(this)
            } else if (this is VideoItem) {
                mediaDao.addVideo(this)
            }
            matches(contentResolver)
        }
        return true
    }


    /**
     * Uses the same copy steps as copyToLocalDir, but into documentsDir. The source is copiedPath
     * when the item is already copied, otherwise path2. Here only IOException is caught.
     */
    fun moveToRecycle(contentResolver: ContentResolver, mediaDao: MediaDataSource): Boolean {
        val pathCopy = if (isCopied) copiedPath else path2
        if (pathCopy == null) {
            return false
        }
        val file = File(pathCopy)
        if (!file.exists()) {
            return false
        }
        var path2Copy = StoragePaths.documentsDir + File.separatorChar + fileName
        var fileCopy = File(path2Copy)
        var fileIndex = 1
        while (fileCopy.exists()) {
            path2Copy = StoragePaths.documentsDir + File.separatorChar + FilenameUtils.getBaseName(
                fileName
            ) + "($fileIndex)." + FilenameUtils.getExtension(fileName)
            fileCopy = File(path2Copy)
            fileIndex += 1
        }

        try {
            if (StoragePaths.isScopedStorage) {
                Files.copy(file.toPath(), fileCopy.toPath())
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Files.copy(file.toPath(), fileCopy.toPath())
            } else {
                FileUtils.copyFile(file, fileCopy)
                FileUtils.deleteQuietly(file)
            }
        } catch (e: IOException) {
            return false
        }
        // Records the actual target, including any "(n)" suffix chosen above.
        recyclePath = fileCopy.path
        if (!StoragePaths.isScopedStorage) {
            // Outside scoped storage, recycling clears isCopied, so a later restore takes the file
            // back from recyclePath.
            isCopied = false
            isRecycled = true
            recycleTime = System.currentTimeMillis()
            if (this is ImageItem) {
                mediaDao.removeImage(this)
            } else if (this is VideoItem) {
                mediaDao.addVideo(this)
            }
            matches(contentResolver)
        }
        return true
    }

    /**
     * Takes the file back from recyclePath, or from copiedPath if the item is not recycled, and
     * registers it with MediaStore again. With neither flag set, pathCopy stays null and false is
     * returned.
     */
    @SuppressLint("Range")
    fun restoreOriginal(contentResolver: ContentResolver, mediaDao: MediaDataSource): Boolean {
        var recycled = false
        var copied = false
        var pathCopy: String? = null

        if (StoragePaths.isScopedStorage) {
            when {
                isRecycled -> {
                    pathCopy = recyclePath
                    recycled = true
                }

                isCopied -> {
                    pathCopy = copiedPath
                    copied = true
                }
            }
            // path2 is required as well, because the target folder is resolved from it.
            if (pathCopy == null || path2 == null) {
                return false
            }
            val file = File(pathCopy)
            // If MediaSaver resolves no relative folder from path2, the file goes under
            // DIRECTORY_PICTURES.
            val relativePath =
                MediaSaver.resolveRelativePath(File(path2!!), "", this is ImageItem) ?: Environment.DIRECTORY_PICTURES
            val uri = if (this is ImageItem) {
                MediaSaver.insertImage(
                    contentResolver,
                    pathCopy, relativePath,
                    toContentValues()
                )
            } else {
                MediaSaver.insertVideo(
                    contentResolver,
                    pathCopy, relativePath,
                    toContentValues()
                )
            }

            // Nothing is changed and the source file is kept unless the insert returned a uri.
            if (uri == null) {
                return false
            } else {
                if (copied) {
                    isCopied = false
                    copiedPath = null
                }
                if (recycled) {
                    isRecycled = false
                    recyclePath = null
                    recycleTime = 0
                }
                // The source file is deleted only after the new row exists.
                FileUtils.deleteQuietly(file)
                // parseId reads the trailing id segment of the uri. When it differs from the old
                // id, the data source is called both before and after mediaId changes.
                val mediaId = ContentUris.parseId(uri).toInt()
                if (mediaId != this.mediaId) {
                    if (this is ImageItem) {
                        mediaDao.updateImage(this)
                        this.mediaId = mediaId
                        mediaDao.addImage(this)
                    } else if (this is VideoItem) {
                        mediaDao.updateVideo(this)
                        this.mediaId = mediaId
                        mediaDao.removeVideo(this)
                    }
                }
                // Re-reads the bucket, DATA path and DATE_TAKEN of the new row, so bucketId, path2
                // and timestamp describe where the store put the file. If the row cannot be read,
                // they keep their old values.
                val tmpCursor = contentResolver.query(
                    uri, arrayOf(
                        MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DATE_TAKEN
                    ), null, null, null
                )

                if (tmpCursor != null && tmpCursor.moveToFirst()) {
                    val bucketId =
                        tmpCursor.getInt(tmpCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID))
                    val path = tmpCursor.getString(tmpCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))
                    val timestamp =
                        tmpCursor.getLong(tmpCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN))
                    this.bucketId = bucketId
                    this.path2 = path
                    this.timestamp = timestamp
                }
                tmpCursor?.close()
                // update data to media database
                if (this is ImageItem) {
                    mediaDao.removeImage(this)
                } else if (this is VideoItem) {
                    mediaDao.addVideo(this)
                }
                return true
            }
        } else {
            // Outside scoped storage, the file is copied back next to its original path and then
            // inserted through insertUri.
            when {
                isRecycled -> {
                    recycled = true
                    pathCopy = recyclePath
                }

                isCopied -> {
                    copied = true
                    pathCopy = copiedPath
                }
            }
            if (pathCopy == null) {
                return false
            }
            val file = File(pathCopy)
            if (!file.exists()) {
                return false
            }
            var fileIndex = 1
            // path2 must be non-null here, or the !! throws. The loop replaces the trailing file
            // name in path2 with a numbered one: if /x/a.jpg is taken, it tries /x/a (1).jpg, then
            // /x/a (2).jpg. This relies on path2 ending with fileName, or with its own last
            // segment when fileName is null.
            var fileCopy = File(path2!!)
            while (fileCopy.exists()) {
                val fileCopyName = fileName ?: File(path2!!).name
                val fileCopyNameLength = fileCopyName.length
                val fileCopyNameIndex = FilenameUtils.getBaseName(fileCopyName) + " ($fileIndex)." + FilenameUtils.getExtension(
                    fileCopyName
                )
                path2?.let {
                    val pathCopyLength = it.length
                    val pathBuilder = StringBuilder(it)
                    pathBuilder.replace(
                        pathCopyLength - fileCopyNameLength,
                        pathCopyLength,
                        fileCopyNameIndex
                    )
                    val pathCopyIndex = pathBuilder.toString()
                    fileCopy = File(pathCopyIndex)
                    fileIndex += 1
                }
            }
            // path2 points at the target before the copy and is put back if the copy throws, so a
            // failed copy leaves the item as it was.
            val oldPath2 = path2
            path2 = fileCopy.path

            try {
                // On API 30 and above the recycled or copied file stays in place; below that it is
                // deleted after copying.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Files.copy(file.toPath(), fileCopy.toPath())
                } else {
                    FileUtils.copyFile(file, fileCopy)
                    FileUtils.deleteQuietly(file)
                }
            } catch (e: IOException) {
                path2 = oldPath2
                return false
            }

            if (copied) {
                isCopied = false
                copiedPath = null
            }
            if (recycled) {
                isRecycled = false
                recyclePath = null
                recycleTime = 0
            }

            // With the old id and bucket removed, the inserted row does not carry them; the new
            // bucket is read back from the row below.
            val values = toContentValues().apply {
                this.remove("_id")
                this.remove("bucket_id")
            }
            // A rejected insert yields a null uri. The method still returns true, because the file
            // is already back and the flags are cleared.
            val uri = try {
                contentResolver.insert(insertUri, values)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                null
            }
            if (uri != null) {
                val mediaId = ContentUris.parseId(uri).toInt()
                if (mediaId != this.mediaId) {
                    if (this is ImageItem) {
                        mediaDao.updateImage(this)
                        this.mediaId = mediaId
                        mediaDao.addImage(this)
                    } else if (this is VideoItem) {
                        mediaDao.updateVideo(this)
                        this.mediaId = mediaId
                        mediaDao.removeVideo(this)
                    }
                }

                val tmpCursor = contentResolver.query(
                    uri, arrayOf(
                        MediaStore.Images.ImageColumns.BUCKET_ID
                    ), null, null, null
                )

                if (tmpCursor != null && tmpCursor.moveToFirst()) {
                    val bucketId =
                        tmpCursor.getInt(tmpCursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID))
                    this.bucketId = bucketId
                }
                tmpCursor?.close()
            }
            // update data to media database

            if (this is ImageItem) {
                // Runs whether or not the insert produced a uri.
                mediaDao.removeImage(this)
            } else if (this is VideoItem) {
                mediaDao.addVideo(this)
            }

            return true
        }
    }

    /**
     * Re-reads this item's row from MediaStore by its uri and takes the store's columns from it.
     * Returns false when the row can't be read; the item is then left as it was.
     */
    fun updateFromResolver(contentResolver: ContentResolver): Boolean {
        val video = this is VideoItem
        // use closes the cursor. A null or empty cursor returns false before any field changes.
        // The current isRecycled is passed on to fromCursor.
        val fresh = contentResolver.query(contentUri, if (video) VideoItem.PROJECTION else ImageItem.PROJECTION, null, null, null)?.use {
            if (!it.moveToFirst()) null else if (video) VideoItem.fromCursor(it, isRecycled) else ImageItem.fromCursor(it, isRecycled)
        } ?: return false
        // mediaId, favorite, copy and recycle state, place names and search fields are not taken
        // from the store and keep their values.
        title2 = fresh.title2
        fileName = fresh.fileName
        mimeType2 = fresh.mimeType2
        bucketId = fresh.bucketId
        bucketName = fresh.bucketName
        timestamp = fresh.timestamp
        width = fresh.width
        height = fresh.height
        orientation = fresh.orientation
        latitude = fresh.latitude
        longitude = fresh.longitude
        size = fresh.size
        duration = fresh.duration
        path2 = fresh.path2
        // resolution is copied only when both this item and the fresh one are videos.
        if (this is VideoItem && fresh is VideoItem) resolution = fresh.resolution
        return true
    }

    /**
     * Deletes the MediaStore row, then the item's files: its copied or recycled copy, and path2
     * unless the item was moved away from there (another file may have taken that name since).
     * Returns false when the store refuses the delete; otherwise true once the row is gone or
     * those files no longer exist.
     */
    fun deleteForever(contentResolver: ContentResolver): Boolean {
        // Any exception from the store returns false before a file is touched.
        val rows = try {
            contentResolver.delete(contentUri, null, null)
        } catch (e: Exception) {
            return false
        }
        // listOfNotNull drops null paths. path2 is left out when the item is recycled or copied.
        val files = listOfNotNull(path2.takeUnless { isRecycled || isCopied }, copiedPath, recyclePath)
        files.forEach { FileUtils.deleteQuietly(File(it)) }
        // If the store deletes 0 rows but every listed file is gone, this returns true. If a file
        // still exists, it returns false.
        return rows > 0 || files.none { File(it).exists() }
    }

    /**
     * Field order must match the Parcel constructor. Booleans are one byte each, 1 or 0, and any
     * nonzero byte reads back as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        parcel.writeLong(size)
        parcel.writeLong(duration)
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(mimeType)
        parcel.writeInt(mediaId)
        parcel.writeInt(parentId)
        parcel.writeString(bucketName)
        parcel.writeString(fileName)
        parcel.writeString(mimeType2)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(orientation)
        parcel.writeString(path2)
        parcel.writeInt(bucketId)
        parcel.writeString(title2)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeByte(if (isFavorite) 1 else 0)
        parcel.writeByte(if (isCopied) 1 else 0)
        parcel.writeString(copiedPath)
        parcel.writeByte(if (isRecycled) 1 else 0)
        parcel.writeLong(recycleTime)
        parcel.writeString(recyclePath)
        parcel.writeString(countryName)
        parcel.writeString(adminArea)
        parcel.writeString(locality)
        parcel.writeString(thoroughfare)
        parcel.writeString(address)
        parcel.writeInt(mediaFlags)
        parcel.writeInt(rank)
        parcel.writeString(searchText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Shared instance of PathComparator below.
         */
        val pathComparator: Comparator<MediaItem?> = PathComparator()

        /**
         * Newest first by timestamp, then by mediaId descending: the order of the MediaStore
         * queries ("datetaken DESC, _id DESC").
         */
        @JvmField
        val COMPARATOR: Comparator<MediaItem> = Comparator { item1, item2 ->
            val result = item2.timestamp.compareTo(item1.timestamp)
            if (result != 0) result else item2.mediaId.compareTo(item1.mediaId)
        }

        /**
         * Newest first by timestamp only.
         */
        @JvmField
        val TIME_COMPARATOR: Comparator<MediaItem> = Comparator { item1, item2 ->
            item2.timestamp.compareTo(item1.timestamp)
        }

        // Orders items by path, descending; a missing item or path sorts first.
        private class PathComparator : Comparator<MediaItem?> {
            override fun compare(item1: MediaItem?, item2: MediaItem?): Int {
                val p1 = item1?.path2
                val p2 = item2?.path2
                // For paths "/b" and "/a", "/b" sorts first; an item with a null path2, or a null
                // item, sorts before any path.
                return when {
                    p1 == null -> if (p2 == null) 0 else -1
                    p2 == null -> 1
                    else -> p2.compareTo(p1)
                }
            }
        }
    }

}

package com.fenvaro.photos.gallery.data.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.gallery.model.FileItem
import com.fenvaro.photos.gallery.data.R
import java.util.concurrent.atomic.AtomicInteger

/**
 * One album of the album list. type: 1 all (6 in the picker), 2 videos, 3 favorites, 4 recycle bin, 5 other, 7 and 16
 * headers, 8 private, 18 clean-up; a MediaStore bucket album has type 0. bucketId is the bucket of a real album and the type
 * code of the others.
 */
open class AlbumItem : FileItem, Parcelable {
    var type: Int = 0
    var albumName: String? = null
    var albumPath: String? = null
    var bucketId: Int = 0
    var imageCount: AtomicInteger? = AtomicInteger(0)
    var videoCount: AtomicInteger? = AtomicInteger(0)
    var cover: MediaItem? = null
    var totalSize: Long = 0
    var description: String? = null
    var tag: Any? = null
    var isTop: Boolean = false
    var topTime: Long = 0
    var selectable: Boolean = false
    var selected: Boolean = false
    var countText: String? = null
    var cleanText: String? = null

    constructor()

    constructor(
        type: Int,
        name: String?,
        path: String?,
        imageCount: AtomicInteger,
        videoCount: AtomicInteger
    ) {
        this.type = type
        this.bucketId = type
        this.albumName = name
        this.albumPath = path
        this.imageCount = imageCount
        this.videoCount = videoCount
    }

    /**
     * A bucket album named after the item's bucket, in the item's folder, with the item as cover.
     */
    constructor(item: MediaItem) {
        this.albumName = item.bucketName
        this.albumPath = item.path2?.substringBeforeLast('/', "")
        this.bucketId = item.bucketId
        this.cover = item
    }

    /**
     * Reads the fields in the order writeToParcel writes them; tag is not parcelled.
     */
    constructor(parcel: Parcel) {
        type = parcel.readInt()
        albumName = parcel.readString()
        albumPath = parcel.readString()
        bucketId = parcel.readInt()
        imageCount = AtomicInteger(parcel.readInt())
        videoCount = AtomicInteger(parcel.readInt())
        cover = parcel.readParcelable(MediaItem::class.java.classLoader)
        totalSize = parcel.readLong()
        title = parcel.readString()
        description = parcel.readString()
        isTop = parcel.readByte() != 0.toByte()
        topTime = parcel.readLong()
        selectable = parcel.readByte() != 0.toByte()
        selected = parcel.readByte() != 0.toByte()
        countText = parcel.readString()
        cleanText = parcel.readString()
    }

    /** The album's folder, albumPath, as the file helpers (RenameDialogHelper) read a FileItem's path. */
    override var path: String?
        get() = albumPath
        set(value) {
            albumPath = value
        }

    fun getCount(): Int = (imageCount?.get() ?: 0) + (videoCount?.get() ?: 0)

    fun getName(context: Context): String? = albumName

    /** The name the lists show: a typed album's in the user's language, a bucket album's own. */
    fun getDisplayName(context: Context): String? = when (type) {
        1, 6 -> context.getString(R.string.cgallery_all)
        2 -> context.getString(R.string.gallery_album_videos)
        3 -> context.getString(R.string.simple_gallery_favorites)
        4 -> context.getString(R.string.simple_gallery_recycle_bin)
        8 -> context.getString(R.string.gallery_album_private)
        18 -> context.getString(R.string.gallery_album_clean)
        else -> albumName
    }

    fun getTitle(context: Context): String? = title ?: albumName

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(albumName)
        parcel.writeString(albumPath)
        parcel.writeInt(bucketId)
        parcel.writeInt(imageCount?.get() ?: 0)
        parcel.writeInt(videoCount?.get() ?: 0)
        parcel.writeParcelable(cover, flags)
        parcel.writeLong(totalSize)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeByte(if (isTop) 1 else 0)
        parcel.writeLong(topTime)
        parcel.writeByte(if (selectable) 1 else 0)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(countText)
        parcel.writeString(cleanText)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AlbumItem> {
        override fun createFromParcel(source: Parcel): AlbumItem = AlbumItem(source)

        override fun newArray(size: Int): Array<AlbumItem?> = arrayOfNulls(size)
    }
}

/*
 * Holds a list section header: a grouping id, a cover item and FileItem's file fields, which it
 * copies member by member and parcels in a fixed order.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable
import app.gallery.model.FileItem

/**
 * A header row of a media list: the group's id and its cover item.
 */
open class GroupItem : FileItem, Parcelable, Cloneable {

    var groupId: Long = 0

    var cover: MediaItem? = null

    constructor()

    constructor(cover: MediaItem) {
        this.cover = cover
        // The group id is the cover's timestamp, so a cover taken at 1000 gives groupId 1000; the
        // header's own timestamp is not set here.
        this.groupId = cover.timestamp
    }

    constructor(other: GroupItem) {
        groupId = other.groupId
        // The cover is shared, not duplicated, so a clone and its source point to the same
        // MediaItem.
        cover = other.cover
        timestamp = other.timestamp
        size = other.size
        duration = other.duration
        path = other.path
        name = other.name
        title = other.title
        mimeType = other.mimeType
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the cover is not parcelled.
     */
    constructor(parcel: Parcel) {
        groupId = parcel.readLong()
        timestamp = parcel.readLong()
        size = parcel.readLong()
        duration = parcel.readLong()
        path = parcel.readString()
        name = parcel.readString()
        title = parcel.readString()
        mimeType = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order must match the Parcel constructor exactly; a new field goes in at the same
        // place in both.
        dest.writeLong(groupId)
        dest.writeLong(timestamp)
        dest.writeLong(size)
        dest.writeLong(duration)
        dest.writeString(path)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(mimeType)
    }

    override fun describeContents(): Int = 0

    public override fun clone(): Any = GroupItem(this)
}

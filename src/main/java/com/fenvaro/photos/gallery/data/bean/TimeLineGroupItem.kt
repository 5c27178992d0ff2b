/*
 * A timeline section header built from a cover MediaItem. It adds a layout mode, item count and
 * collapsed, checked, today and yesterday flags. It can be cloned or passed through a Parcel.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

class TimeLineGroupItem : GroupItem {

    var layoutMode: Int = 2
    var itemCount: Int = 0
    var isCollapsed: Boolean = false

    var isChecked: Boolean = false
    var isToday: Boolean = false
    var isYesterday: Boolean = false

    constructor() : super()

    /**
     * After super(cover), it also copies the cover's timestamp, size, duration, path, name, title
     * and mimeType.
     */
    constructor(cover: MediaItem) : super(cover) {
        this.timestamp = cover.timestamp
        this.size = cover.size
        this.duration = cover.duration
        this.path = cover.path
        this.name = cover.name
        this.title = cover.title
        this.mimeType = cover.mimeType
    }


    /**
     * Four ints follow the superclass's fields, in the order the Parcel constructor reads them.
     * isToday and isYesterday are not written, so they come back false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(layoutMode)
        dest.writeInt(itemCount)
        dest.writeInt(if (isCollapsed) 1 else 0)
        dest.writeInt(if (isChecked) 1 else 0)
    }


    /**
     * The copy constructor passes only other to super, so clone copies layoutMode,
     * itemCount, isCollapsed and isChecked itself.
     */
    override fun clone(): Any {
        return TimeLineGroupItem(this).also {
            it.layoutMode = layoutMode
            it.itemCount = itemCount
            it.isCollapsed = isCollapsed
            it.isChecked = isChecked
        }
    }

    /**
     * Must read the four ints in exactly the order writeToParcel wrote them; a value of 1 means
     * true.
     */
    constructor(parcel: Parcel) : super(parcel) {
        layoutMode = parcel.readInt()
        itemCount = parcel.readInt()
        isCollapsed = parcel.readInt() == 1
        isChecked = parcel.readInt() == 1
    }

    constructor(other: TimeLineGroupItem) : super(other) {}

    companion object CREATOR : Parcelable.Creator<TimeLineGroupItem> {
        override fun createFromParcel(source: Parcel) = TimeLineGroupItem(source)

        override fun newArray(size: Int) = arrayOfNulls<TimeLineGroupItem>(size)
    }

}

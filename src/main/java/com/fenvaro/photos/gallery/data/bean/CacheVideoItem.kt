package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A video row of the cache album table (files the app keeps before they are saved to the
 * gallery).
 */
class CacheVideoItem : VideoItem {

    constructor() : super()

    constructor(other: MediaItem) : super(other)

    constructor(parcel: Parcel) : super(parcel)

    override fun copy(): MediaItem = CacheVideoItem(this)

    public override fun clone(): Any = CacheVideoItem(this)

    companion object CREATOR : Parcelable.Creator<CacheVideoItem> {
        override fun createFromParcel(source: Parcel): CacheVideoItem = CacheVideoItem(source)

        override fun newArray(size: Int): Array<CacheVideoItem?> = arrayOfNulls(size)
    }
}

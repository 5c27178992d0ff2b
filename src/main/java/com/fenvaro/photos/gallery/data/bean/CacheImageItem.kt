package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A image row of the cache album table (files the app keeps before they are saved to the
 * gallery).
 */
class CacheImageItem : ImageItem {

    constructor() : super()

    constructor(other: MediaItem) : super(other)

    constructor(parcel: Parcel) : super(parcel)

    override fun copy(): MediaItem = CacheImageItem(this)

    public override fun clone(): Any = CacheImageItem(this)

    companion object CREATOR : Parcelable.Creator<CacheImageItem> {
        override fun createFromParcel(source: Parcel): CacheImageItem = CacheImageItem(source)

        override fun newArray(size: Int): Array<CacheImageItem?> = arrayOfNulls(size)
    }
}

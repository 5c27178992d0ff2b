package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A image row of the featured "memories" table: the image fields plus the year it is featured
 * for and the key of the image it was made from.
 */
class FeaturedImageItem : ImageItem {

    var imageKey: String? = null

    var featuredYear: String? = null

    constructor() : super()

    constructor(other: MediaItem) : super(other) {
        if (other is FeaturedImageItem) {
            imageKey = other.imageKey
            featuredYear = other.featuredYear
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        imageKey = parcel.readString()
        featuredYear = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(imageKey)
        parcel.writeString(featuredYear)
    }

    override fun copy(): MediaItem = FeaturedImageItem(this)

    public override fun clone(): Any = FeaturedImageItem(this)

    companion object CREATOR : Parcelable.Creator<FeaturedImageItem> {
        override fun createFromParcel(source: Parcel): FeaturedImageItem = FeaturedImageItem(source)

        override fun newArray(size: Int): Array<FeaturedImageItem?> = arrayOfNulls(size)
    }
}

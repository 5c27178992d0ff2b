package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * A video row of the featured "memories" table: the video fields plus the year it is featured
 * for and the key of the video it was made from.
 */
class FeaturedVideoItem : VideoItem {

    var videoKey: String? = null

    var featuredYear: String? = null

    constructor() : super()

    constructor(other: MediaItem) : super(other) {
        if (other is FeaturedVideoItem) {
            videoKey = other.videoKey
            featuredYear = other.featuredYear
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        videoKey = parcel.readString()
        featuredYear = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(videoKey)
        parcel.writeString(featuredYear)
    }

    override fun copy(): MediaItem = FeaturedVideoItem(this)

    public override fun clone(): Any = FeaturedVideoItem(this)

    companion object CREATOR : Parcelable.Creator<FeaturedVideoItem> {
        override fun createFromParcel(source: Parcel): FeaturedVideoItem = FeaturedVideoItem(source)

        override fun newArray(size: Int): Array<FeaturedVideoItem?> = arrayOfNulls(size)
    }
}

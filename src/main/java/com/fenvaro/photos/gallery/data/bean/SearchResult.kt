/*
 * A group of search hits: date parts, place names, title, search text and label, with a count and
 * media list. Groups sort largest count first and pass between components through a Parcel.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equals, hashCode and copy() use every constructor field, mList included; copy()
 * shares the same list object.
 */
data class SearchResult(
    var mYear: String? = null,
    var mMonth: String? = null,
    var mCount: Int = 0,
    val mList: MutableList<MediaItem?> = mutableListOf(),
    var mAddress: String? = null,
    var mAdmin: String? = null,
    var mLocality: String? = null,
    var mThoroughfare: String? = null,
    var mCountryName: String? = null,
    var mTitle: String? = null,
    var mSearchText: String? = null,
    var mLabel: String? = null
) : Comparable<SearchResult>, Parcelable {

    /**
     * Descending by mCount: counts 5 and 2 sort 5 first.
     */
    override fun compareTo(other: SearchResult): Int {
        return other.mCount.compareTo(mCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * mList is not written, so a result read back from a Parcel has an empty list.
     * createFromParcel must read the fields in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.mYear)
        dest.writeString(this.mMonth)
        dest.writeInt(this.mCount)
        dest.writeString(this.mAddress)
        dest.writeString(this.mAdmin)
        dest.writeString(this.mLocality)
        dest.writeString(this.mThoroughfare)
        dest.writeString(this.mCountryName)
        dest.writeString(this.mTitle)
        dest.writeString(this.mSearchText)
        dest.writeString(this.mLabel)
    }

    companion object CREATOR : Parcelable.Creator<SearchResult> {
        override fun createFromParcel(source: Parcel) = SearchResult().apply {
            this.mYear = source.readString()
            this.mMonth = source.readString()
            this.mCount = source.readInt()
            this.mAddress = source.readString()
            this.mAdmin = source.readString()
            this.mLocality = source.readString()
            this.mThoroughfare = source.readString()
            this.mCountryName = source.readString()
            this.mTitle = source.readString()
            this.mSearchText = source.readString()
            this.mLabel = source.readString()
        }

        override fun newArray(size: Int) = arrayOfNulls<SearchResult>(size)
    }
}

package app.gallery.model

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The counts are separate fields and are never computed from mMediaList.
 */
data class SearchResultItem(
    var mSearchText: String = "",
    var mTitle: String? = null,
    var mCount: Int = 0,
    var mImageCount: Int = 0,
    var mVideoCount: Int = 0,
    val mMediaList: List<MediaItem> = ArrayList(),
    var mType: Int = 0,
)

package app.gallery.model

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One group of search hits: the query, the matched title (a path or name, an address or a text),
 * its type (0 path or name, 1 place, 2 text, -1 all hits merged) and its media.
 * The counts are separate fields and are never computed from mediaList.
 */
data class SearchResultItem(
    var searchText: String?,
    var title: String?,
    var type: Int = 0,
) {
    var count: Int = 0
    var imageCount: Int = 0
    var videoCount: Int = 0
    val mediaList: MutableList<MediaItem> = ArrayList()
}

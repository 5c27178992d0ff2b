package album

import com.fenvaro.photos.gallery.data.bean.AlbumItem

/**
 * One load of the album list as the view models publish it: the albums in display order, the
 * number of them that selection can count (totalCount, the select-all target) and the index of
 * the last header row (coverIndex, -1 without one).
 */
class AlbumListState(val albums: List<AlbumItem>) {
    var totalCount: Int = 0
    var coverIndex: Int = -1
}

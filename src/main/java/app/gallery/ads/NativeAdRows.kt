package app.gallery.ads

import app.gallery.model.AudioItem
import app.gallery.model.CountedItem
import app.gallery.model.FileItem
import app.gallery.model.VideoItem2
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Returns a copy of [items] with a native-ad row ([CountedItem]) after every [stepLength] rows of
 * cells in a grid of [spanCount] columns. Media cells share a row; any other item (a date header)
 * fills a row of its own and is not counted, so an ad never parts a header from its cells: a row
 * cut short by a header counts, and its ad goes before the header. Each ad's count is its number
 * in the list, from 0.
 */
fun insertNativeAdRows(items: List<FileItem>, stepLength: Int, spanCount: Int): List<FileItem> {
    val result = ArrayList<FileItem>(items.size + 4)
    if (stepLength <= 0 || spanCount <= 0) {
        result.addAll(items)
        return result
    }
    var rows = 0
    var cellsInRow = 0
    var ads = 0
    fun endRow() {
        cellsInRow = 0
        if (++rows == stepLength) {
            result.add(CountedItem().also { it.count = ads++ })
            rows = 0
        }
    }
    for (item in items) {
        if (item is MediaItem || item is AudioItem || item is VideoItem2) {
            result.add(item)
            if (++cellsInRow == spanCount) endRow()
        } else {
            if (cellsInRow > 0) endRow()
            result.add(item)
        }
    }
    return result
}

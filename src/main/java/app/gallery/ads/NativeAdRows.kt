package app.gallery.ads

import app.gallery.model.AudioItem
import app.gallery.model.CountedItem
import app.gallery.model.FileItem
import app.gallery.model.VideoItem2
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Returns a copy of [items] with a native-ad row ([CountedItem]) after every [stepLength] grid
 * rows of [spanCount] columns. Media cells share a row; any other item fills a row of its own.
 * Each ad row's count is its number in the list, from 0.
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
    for (item in items) {
        val isCell = item is MediaItem || item is AudioItem || item is VideoItem2
        if (isCell) {
            if (cellsInRow == 0) rows++
            cellsInRow = (cellsInRow + 1) % spanCount
        } else {
            if (cellsInRow != 0) {
                cellsInRow = 0
            }
            rows++
        }
        result.add(item)
        // An ad goes in only where a row is complete, so it never splits a row of cells.
        if (cellsInRow == 0 && rows == stepLength) {
            result.add(CountedItem().also { it.count = ads++ })
            rows = 0
        }
    }
    return result
}

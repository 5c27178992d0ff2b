package app.gallery.timeline

import app.gallery.model.FileItem
import app.gallery.result.ItemsResult

/**
 * The photos timeline as the refresh tasks publish it: [displayList] is the list the tasks fill
 * (a header row may be put at index 0), [ads] the same rows with native ad rows inserted.
 * [start] and [end], the image and video counts, are handed to the header row.
 */
class TimeLineData(data: List<FileItem>) : ItemsResult<FileItem>(data) {
    val start get() = imageCount
    val end get() = videoCount
    var ads: List<FileItem>? = null
}

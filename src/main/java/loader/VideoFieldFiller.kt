/*
 * Sets each VideoItem's title from DateFormatter.formatMonthDayYear of its timestamp when the
 * title is null, or for every item when force is set.
 */
package loader

import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.pinyin.DateFormatter

internal class VideoFieldFiller : MediaItemProcessor<VideoItem>() {

    override fun fillItems(data: List<VideoItem>) {
        var videoItem: VideoItem
        for (item in data) {
            videoItem = item as VideoItem
            if (videoItem.title != null && !force) {
                continue
            }
            videoItem.title = DateFormatter.formatMonthDayYear(item.timestamp)
        }
    }
}

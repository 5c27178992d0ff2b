/*
 * For each VideoItem, fills name from DateFormatter.formatYearMonth and mimeType from
 * DateFormatter.formatMonthOrYear of its timestamp. Each field is filled only when null, unless
 * force is set; MediaItemProcessor.process clears force after each run.
 */
package loader

import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.pinyin.DateFormatter

internal class VideoDetailFiller : MediaItemProcessor<VideoItem>() {

    override fun fillItems(data: List<VideoItem>) {
        var videoItem: VideoItem
        for (item in data) {
            videoItem = item as VideoItem
            if (videoItem.name == null || force) {
                videoItem.name = DateFormatter.formatYearMonth(item.timestamp)
            }
            if (videoItem.mimeType != null && !force) {
                continue
            }
            videoItem.mimeType = DateFormatter.formatMonthOrYear(item.timestamp)
        }
    }
}

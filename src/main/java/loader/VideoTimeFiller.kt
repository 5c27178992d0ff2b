/*
 * Sets each VideoItem's path from DateFormatter.formatYear of its timestamp when the path is null,
 * or for every item when force is set.
 */
package loader

import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.pinyin.DateFormatter

internal class VideoTimeFiller : MediaItemProcessor<VideoItem>() {

    override fun fillItems(data: List<VideoItem>) {
        var videoItem: VideoItem
        for (item in data) {
            videoItem = item as VideoItem
            if (videoItem.path != null && !force) {
                continue
            }
            videoItem.path = DateFormatter.formatYear(item.timestamp)
        }
    }
}

/*
 * Sets each ImageItem's path from DateFormatter.formatYear of its timestamp when the path is null,
 * or for every item when force is set.
 */
package loader

import com.fenvaro.photos.gallery.data.bean.ImageItem
import app.pinyin.DateFormatter

internal class ImageTimeFiller : MediaItemProcessor<ImageItem>() {

    override fun fillItems(data: List<ImageItem>) {
        var imageItem: ImageItem
        for (item in data) {
            imageItem = item as ImageItem
            if (imageItem.path != null && !force) {
                continue
            }
            imageItem.path = DateFormatter.formatYear(item.timestamp)
        }
    }
}

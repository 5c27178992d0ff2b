/*
 * Sets each ImageItem's title from DateFormatter.formatMonthDayYear of its timestamp when the
 * title is null, or for every item when force is set.
 */
package loader

import com.fenvaro.photos.gallery.data.bean.ImageItem
import app.pinyin.DateFormatter

internal class ImageFieldFiller : MediaItemProcessor<ImageItem>() {

    override fun fillItems(data: List<ImageItem>) {
        var imageItem: ImageItem
        for (item in data) {
            imageItem = item as ImageItem
            if (imageItem.title != null && !force) {
                continue
            }
            imageItem.title = DateFormatter.formatMonthDayYear(item.timestamp)
        }
    }
}

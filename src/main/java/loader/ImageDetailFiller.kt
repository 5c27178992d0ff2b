/*
 * For each ImageItem, fills name from DateFormatter.formatYearMonth and mimeType from
 * DateFormatter.formatMonthOrYear of its timestamp. Each field is filled only when null, unless
 * force is set; MediaItemProcessor.process clears force after each run.
 */
package loader

import com.fenvaro.photos.gallery.data.bean.ImageItem
import app.pinyin.DateFormatter

internal class ImageDetailFiller : MediaItemProcessor<ImageItem>() {

    override fun fillItems(data: List<ImageItem>) {
        var imageItem: ImageItem
        for (item in data) {
            imageItem = item as ImageItem
            if (imageItem.name == null || force) {
                imageItem.name = DateFormatter.formatYearMonth(item.timestamp)
            }
            if (imageItem.mimeType != null && !force) {
                continue
            }
            imageItem.mimeType = DateFormatter.formatMonthOrYear(item.timestamp)
        }
    }
}

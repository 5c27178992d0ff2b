/*
 * Lets media, audio and VideoItem2 entries take one grid cell each, while every other row,
 * including an out-of-range null, spans the full width of the grid.
 */
package app.gallery.adapter

import androidx.recyclerview.widget.GridLayoutManager
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.model.AudioItem
import app.gallery.model.VideoItem2

class GallerySpanSizeLookup(
    val adapter: BaseGalleryAdapter,
    val layoutManager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val item = adapter.getItem(position)
        // Example: with spanCount 4, an ad or header row returns 4 and fills a whole row.
        return if (item is MediaItem || item is AudioItem || item is VideoItem2) 1 else layoutManager.spanCount
    }
}

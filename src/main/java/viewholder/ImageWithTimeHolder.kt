package viewholder

import android.view.View
import app.gallery.listener.GalleryAdapterHost
import app.gallery.listener.SelectionModeListener
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * A cell of the time-slot picker's grid: an [ImageHolder] that is dimmed while its item can't
 * fill the current slot (the host's isHeader is false: a video shorter than the slot, a GIF).
 */
open class ImageWithTimeHolder(
    view: View,
    mediaHoldListener: GalleryAdapterHost,
    selectListener: SelectionModeListener
) : ImageHolder(view, mediaHoldListener, selectListener) {

    override fun updateSelection(item: MediaItem) {
        super.updateSelection(item)
        itemView.alpha = if (mediaHoldListener.isHeader(adapterPosition)) 1f else 0.4f
    }
}

package viewholder

import android.view.View
import app.gallery.listener.GalleryAdapterHost
import app.gallery.listener.SelectionModeListener
import gallery.holder.MediaViewHolder

/**
 * A picker grid cell. It binds like the timeline's cells; its check box reports a tap to the host
 * (onItemClick), which toggles the item's selection. While [selectListener] is active (one item to
 * pick) a tap on the cell goes there at once, before its image has loaded.
 */
open class ImageHolder(
    view: View,
    mediaHoldListener: GalleryAdapterHost,
    val selectListener: SelectionModeListener
) : MediaViewHolder(view, mediaHoldListener) {

    init {
        selectBox.setOnClickListener { mediaHoldListener.onItemClick(imageView, adapterPosition) }
        imageView.setOnClickListener {
            if (selectListener.isActive()) {
                mediaHoldListener.onItemClick(imageView, adapterPosition)
            } else {
                clickListener.onClick(it)
            }
        }
    }
}

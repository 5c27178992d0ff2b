package album2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gallery.callback.AlbumSelectionListener
import com.fenvaro.photos.gallery.common.lib.R

class CreateAlbumViewHolder(
    itemView: View,
    mAlbumCallback: AlbumSelectionListener
) : RecyclerView.ViewHolder(itemView) {
    val callback = mAlbumCallback

    /**
     * Looked up once at construction; the listener reports the tap to the host.
     */
    val createAlbumView = itemView.findViewById<View>(R.id.cgallery_action_create_album)
    val clickListener = View.OnClickListener { callback.onAlbumCreate() }
}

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
     * Looked up once at construction. The listener is created with this holder and index 0.
     */
    val createAlbumView = itemView.findViewById<View>(R.id.cgallery_action_create_album)
    val clickListener = TypedClickListener(this, 0)
}

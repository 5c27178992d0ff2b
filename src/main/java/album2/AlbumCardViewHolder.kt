/*
 * View holder for an album card that shows a title, a count, a second count text and four
 * thumbnail slots, all looked up once when the holder is built. The constructor also wires clicks
 * to the selection listener and prepares one Glide request builder for the placeholder image.
 */
package album2

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.gallery.callback.AlbumSelectionListener
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.common.lib.R
import androidx.recyclerview.widget.RecyclerView

class AlbumCardViewHolder(
    itemView: View,
    mCallback: AlbumSelectionListener
): RecyclerView.ViewHolder(itemView) {

    val callback = mCallback
    val titleView = itemView.findViewById<TextView>(R.id.album_item_title)
    val countView = itemView.findViewById<TextView>(R.id.album_item_count)
    val otherCountView = itemView.findViewById<TextView>(R.id.album_other_count)
    val topLeftThumb = itemView.findViewById<ImageView>(R.id.album_other_thumb_top_left)
    val topRightThumb = itemView.findViewById<ImageView>(R.id.album_other_thumb_top_right)
    val bottomLeftThumb = itemView.findViewById<ImageView>(R.id.album_other_thumb_bottom_left)
    val bottomRightThumb = itemView.findViewById<ImageView>(R.id.album_other_thumb_bottom_right)

    val requestBuilder: RequestBuilder<Drawable>

    init {
        // layoutPosition is read when the tap happens, not at construction, so it reports the
        // holder's current position even after the holder has been reused for another row.
        itemView.setOnClickListener { callback.onItemTouch(it, layoutPosition) }
        val placeholder = ContextCompat.getDrawable(itemView.context, R.drawable.ic_photo_default)
        // Built once per holder from the placeholder drawable, center-cropped; frame(0) asks Glide
        // for the frame at time zero when the loaded source is a video.
        requestBuilder = Glide.with(itemView)
            .asDrawable()
            .load(placeholder)
            .centerCrop()
            .frame(0)
    }
}

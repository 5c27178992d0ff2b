/*
 * Binds one album row in a RecyclerView: the title, the item count and a cover thumbnail loaded
 * with Glide, then calls onBindExtra so subclasses can add more. The click and long-click handlers
 * are built once in init and reattached on every bind. The click handler reports
 * bindingAdapterPosition at click time, not the position passed to bind.
 */
package album

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import app.gallery.listener.PositionListener

open class AlbumViewHolder(itemView: View, listener: PositionListener) :
    RecyclerView.ViewHolder(itemView) {

    companion object {
        const val VIEW_TYPE = 0
    }

    protected val thumb: ImageView = itemView.findViewById(R.id.album_item_thumb)
    protected val title: TextView = itemView.findViewById(R.id.album_item_title)
    protected val count: TextView = itemView.findViewById(R.id.album_item_count)
    protected val clickListener: View.OnClickListener
    protected val longClickListener: LongClickHandler

    fun bind(item: AlbumItem, position: Int) {
        // The tag stores the bind-time position, which goes stale if the item moves without a
        // rebind, unlike the position the click handler reads.
        itemView.setTag(position)
        itemView.setOnClickListener(clickListener)
        itemView.setOnLongClickListener(longClickListener)

        val cover: MediaItem? = item.cover
        val context = thumb.context
        val placeHolder = ContextCompat.getDrawable(
            context,
            R.drawable.ic_photo_default
        )
        // The placeholder is used as the error drawable. Without a cover, no request is made
        // and the thumbnail is cleared and set to the placeholder.
        val requestWrapper: RequestBuilder<Drawable> =
            Glide.with(thumb).asDrawable().error(placeHolder)

        title.text = item.getDisplayName(title.context)
        count.text = item.getCount().toString()

        if (cover != null) {
            val uri = cover.queryUri
            // The signature becomes part of Glide's cache key, so a change in the cover's media
            // info forces a fresh load instead of reusing a cached thumbnail.
            requestWrapper.load(uri)
                .dontAnimate().centerCrop().signature(cover.getMediaInfo()).into(thumb)
        } else {
            // Cancels any earlier load still tied to this recycled view, so that load can't finish
            // later and overwrite the placeholder.
            Glide.with(thumb).clear(thumb)
            thumb.setImageDrawable(placeHolder)
        }

        onBindExtra(item, placeHolder)
    }

    protected open fun onBindExtra(item: AlbumItem, placeHolder: Drawable?) {}

    init {
        // bindingAdapterPosition is NO_POSITION (-1) if the holder is no longer bound when the
        // click arrives.
        clickListener = View.OnClickListener { listener.onItemTouch(it, bindingAdapterPosition) }
        longClickListener = LongClickHandler(listener, this)
    }
}

/*
 * Binds the rows of an album list and picks one of four holder layouts from each item's type.
 * getItemViewType turns an item's type into a view-type code. onCreateViewHolder inflates the
 * layout and holder for that code, and onBindViewHolder fills the holder from getItem(position).
 * Every holder except the blank one gets mCallback, and its isSelectionMode decides whether the
 * create entry and the other-albums card respond to taps.
 */
package app.albums

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import album2.AlbumBlankHolder
import album2.AlbumCardViewHolder
import album2.AlbumItemViewHolder
import album2.CreateAlbumViewHolder
import app.gallery.callback.AlbumSelectionListener
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem

class AlbumListAdapter(
    val inflater: LayoutInflater,
    val mCallback: AlbumSelectionListener
) : app.gallery.album2.AlbumListAdapter() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlbumItemViewHolder) {
            val albumItem = getItem(position)
            // getItem can return null; the holder then keeps whatever a previous bind left in it.
            albumItem?.let { holder.bind(it, position) }
        } else if (holder is CreateAlbumViewHolder) {
            holder.createAlbumView.setOnClickListener(holder.clickListener)
            // The create entry is clickable only while selection mode is off.
            holder.createAlbumView.isEnabled = !holder.callback.isSelectionMode
        } else if (holder is AlbumCardViewHolder) {
            // If the item isn't an OtherAlbumItem, the card is left unbound.
            val albumItem = getItem(position) as? OtherAlbumItem ?: return
            holder.titleView.text = albumItem.getDisplayName(holder.itemView.context)
            holder.countView.text = albumItem.nameBuffer
            val items = albumItem.mergedItems
            val otherCount = albumItem.otherCount
            // Zero and negative counts both show as "0", so an otherCount of -2 shows "0".
            if (otherCount > 0) {
                holder.otherCountView.text = otherCount.toString()
            } else {
                holder.otherCountView.text = "0"
            }
            // A recycled holder would still show thumbnails from the album bound before, so all
            // four are cleared first. With two merged items, the bottom two stay blank.
            holder.topLeftThumb.setImageResource(0)
            holder.topRightThumb.setImageResource(0)
            holder.bottomLeftThumb.setImageResource(0)
            holder.bottomRightThumb.setImageResource(0)
            // Only the first four merged items are drawn, and index 4 breaks out of the loop, so
            // nine items load four images.
            for ((index, item) in items.withIndex()) {
                when (index) {
                    0 -> {
                        holder.requestBuilder.load(item.queryUri)
                            .into(holder.topLeftThumb)
                    }
                    1 -> {
                        holder.requestBuilder.load(item.queryUri)
                            .into(holder.topRightThumb)
                    }
                    2 -> {
                        holder.requestBuilder.load(item.queryUri)
                            .into(holder.bottomLeftThumb)
                    }
                    3 -> {
                        holder.requestBuilder.load(item.queryUri)
                            .into(holder.bottomRightThumb)

                    }

                    else -> {
                        break
                    }
                }
            }
            // In selection mode the card is disabled and dimmed to 40% opacity.
            if (holder.callback.isSelectionMode) {
                holder.itemView.isEnabled = false
                holder.itemView.alpha = 0.4f
            } else {
                holder.itemView.isEnabled = true
                holder.itemView.alpha = 1f
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The codes match getItemViewType: 1 is the create entry, 10 the card and 2 a regular
        // album. Any other code, such as the 0 for a null item, gets the blank holder.
        val holder: RecyclerView.ViewHolder = when (viewType) {
            1 -> {
                val view =
                    inflater.inflate(R.layout.holder_create_album, parent, false)
                CreateAlbumViewHolder(view, mCallback)
            }

            10 -> {
                val view = inflater.inflate(R.layout.holder_album_other, parent, false)
                AlbumCardViewHolder(view, mCallback)
            }

            2 -> {
                val view =
                    inflater.inflate(R.layout.holder_album_item, parent, false)
                AlbumItemViewHolder(view, mCallback)
            }

            else -> {
                val view =
                    inflater.inflate(R.layout.holder_album_empty, parent, false)
                AlbumBlankHolder(view)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        val albumItem = getItem(position)
        // Album type 5 shows the "other albums" card (10), type 7 the create entry (1), the rest regular albums (2)
        return if (albumItem != null) {
            if (albumItem.type == 5) 10
            else if (albumItem.type == 7) 1
            else 2
        } else {
            // A null item maps to 0, which onCreateViewHolder turns into the blank holder.
            0
        }
    }
}

/*
 * Base RecyclerView adapter that keeps AlbumItem rows in its own list. Subclasses create and bind
 * the views, reading rows through getItem, which returns null for positions out of range.
 */
package app.gallery.album2

import androidx.recyclerview.widget.RecyclerView

import com.fenvaro.photos.gallery.data.bean.AlbumItem

abstract class AlbumListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val albumItems: ArrayList<AlbumItem> = ArrayList()

    override fun getItemCount(): Int {
        return albumItems.size
    }

    fun getItem(position: Int): AlbumItem? {
        if (albumItems.isEmpty()) {
            return null
        }
        if (position < 0 || position >= albumItems.size) {
            return null
        }
        return albumItems[position]
    }

    /**
     * Copies the given rows, so later changes to the caller's list are not seen, then redraws
     * every row.
     */
    fun setAlbums(albumList: List<AlbumItem>) {
        albumItems.clear()
        albumItems.addAll(albumList)
        notifyDataSetChanged()
    }

    /**
     * The size is read before clearing so the notice covers every old row; for example, 5 rows
     * gives start 0 and count 5.
     */
    fun clearItems() {
        val count = albumItems.size
        albumItems.clear()
        notifyItemRangeRemoved(0, count)
    }
}

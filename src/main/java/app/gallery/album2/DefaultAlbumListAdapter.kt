/*
 * Concrete album adapter that inflates holder_base_album_list for each row. It binds each
 * AlbumItem to an AlbumViewHolder, which also receives the click listener.
 */
package app.gallery.album2

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvaro.photos.gallery.simple.R

import album.AlbumViewHolder

import app.gallery.listener.PositionListener

class DefaultAlbumListAdapter(
    private val inflater: LayoutInflater,
    private val clickListener: PositionListener
) : AlbumListAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // adds the view itself.
        return AlbumViewHolder(
            inflater.inflate(R.layout.holder_base_album_list, parent, false),
            clickListener
        )
    }

    /**
     * Holders of other types are left unbound, and a null row from getItem skips the bind call.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AlbumViewHolder) {
            getItem(position)
                ?.let { holder.bind(it, position) }
        }
    }
}

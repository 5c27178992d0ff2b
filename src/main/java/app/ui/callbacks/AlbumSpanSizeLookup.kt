/*
 * Sets grid spans per row: view type 1 takes 12 spans, and other rows take 2 when spanCount is 2,
 * else 4.
 */
package app.ui.callbacks

import androidx.recyclerview.widget.GridLayoutManager
import app.gallery.album2.AlbumListAdapter

internal class AlbumSpanSizeLookup(private val adapter: AlbumListAdapter, private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (adapter.getItemViewType(position) == 1) 12 else if (spanCount == 2) 2 else 4
    }
}

package app.gallery.media

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cells of the media grid by [spacing] px; full-row items (headers, ads) get none.
 * [itemSize] is the cell size the grid currently uses.
 */
class GridItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    var itemSize: Int = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        if (params.spanSize >= manager.spanCount) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}

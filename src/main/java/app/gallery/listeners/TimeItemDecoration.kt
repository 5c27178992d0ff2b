package app.gallery.listeners

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a grid list: [sizeRes] between the cells and at both sides, [topRes] above the first
 * row and [bottomRes] below the last. The sizes are read once from [context].
 */
class TimeItemDecoration(
    context: Context,
    @DimenRes sizeRes: Int,
    @DimenRes topRes: Int,
    @DimenRes bottomRes: Int
) : RecyclerView.ItemDecoration() {
    private val size = context.resources.getDimensionPixelSize(sizeRes)
    private val top = context.resources.getDimensionPixelSize(topRes)
    private val bottom = context.resources.getDimensionPixelSize(bottomRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val itemCount = parent.adapter?.itemCount ?: 0
        val column = position % spanCount
        // Every cell gives up the same width, so all gaps, the outer ones included, are [size]:
        // with 3 columns the left/right offsets are size/(size/3), (2size/3)/(2size/3), (size/3)/size.
        outRect.left = size - column * size / spanCount
        outRect.right = (column + 1) * size / spanCount
        outRect.top = if (position < spanCount) top else size
        val lastRowStart = (itemCount - 1) - (itemCount - 1) % spanCount
        outRect.bottom = if (position >= lastRowStart) bottom else 0
    }
}

/*
 * Spaces out search items. Every item gets 14dp on its trailing edge, and the first item also gets
 * 13dp on its leading edge. The edges are mirrored when ConnectivityChecker reports right-to-left.
 * Each dp value is converted to pixels through the display metrics.
 */
package app.search

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import promotion.ConnectivityChecker

class SearchItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // When this view is the first item, 13dp goes on the leading edge: right in RTL, left
        // otherwise.
        if (parent.getChildAdapterPosition(view) == 0) {
            if (ConnectivityChecker.isRtl(view.context)) {
                outRect.right = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    13f, view.context.resources.displayMetrics
                ).toInt()
            } else {
                outRect.left = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    13f,
                    view.context.resources.displayMetrics
                ).toInt()
            }
        }

        if (ConnectivityChecker.isRtl(view.context)) {
            // In RTL the trailing edge is the left. The first item then has right 13dp and left
            // 14dp, which at density 2.0 is 26px and 28px after the Int truncation.
            outRect.left = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f, view.context.resources.displayMetrics
            ).toInt()
        } else {
            outRect.right = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
                view.context.resources.displayMetrics
            ).toInt()
        }
    }
}

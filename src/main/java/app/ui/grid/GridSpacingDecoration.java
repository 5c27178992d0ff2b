/*
 * Adds spacing between items of a grid with a fixed three columns, so the columns get equal shares
 * of the span spacing and every row after the first gets top spacing.
 */
package app.ui.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spanSpacing;
    public final int rowSpacing;

    public GridSpacingDecoration(int spanSpacing, int rowSpacing) {
        this.spanSpacing = spanSpacing;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // Worked example with spanSpacing 30: column 0 gets left 0 and right 20, column 1 gets 10
        // and 10, and column 2 gets 20 and 0. Each gap between neighbours adds up to 30.
        int column = itemPosition % 3;

        outRect.left = this.spanSpacing * column / 3;
        outRect.right = this.spanSpacing - (this.spanSpacing * (column + 1) / 3);
        // Rows after the first get rowSpacing on top, while the first three items get none.
        if (itemPosition >= 3) {
            outRect.top = this.rowSpacing;
        }
    }
}

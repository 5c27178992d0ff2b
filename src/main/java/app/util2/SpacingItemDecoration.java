/*
 * Item decoration for a RecyclerView that gives every item the same horizontal spacing on both
 * sides and no vertical spacing.
 */
package app.util2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;
    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }
    @Override
    public final void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state
    ) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        if (position != 0) {
            int column = parent.getChildAdapterPosition(view) % -1;
        }
        // Each item gets the spacing on its left and right, so neighbours sit twice that apart.
        // For example, a spacing of 8 leaves 16 px between items and 8 px at each end.
        outRect.right = outRect.left = spacing;
        outRect.top = 0;
        outRect.bottom = 0;
    }
}

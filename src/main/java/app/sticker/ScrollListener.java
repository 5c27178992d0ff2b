/*
 * Remembers where the poster shop list was scrolled to. When scrolling comes to rest on a
 * staggered grid, it stores the first visible position of the first span in the fragment's
 * scrollPosition.
 */
package app.sticker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class ScrollListener extends RecyclerView.OnScrollListener {

    public final PosterShopFragment fragment;

    public ScrollListener(PosterShopFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the position is read only once scrolling
        // stops.
        if (newState == 0) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    // The array holds one position per span, and only the first span's entry is
                    // kept.
                    int[] into = staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]);
                    fragment.scrollPosition = into[0];
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
    }
}

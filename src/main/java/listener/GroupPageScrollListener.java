package listener;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tucamera.views.filter.TuGroupRecycleView;

/**
 * Keeps the filter panel's group titles on the group of the first filter shown while the user
 * scrolls the filter list. A scroll that the view started itself (scrollPending) leaves the titles
 * alone until the user drags the list again.
 */
public final class GroupPageScrollListener extends RecyclerView.OnScrollListener {
    public final TuGroupRecycleView view;

    public GroupPageScrollListener(TuGroupRecycleView view) {
        this.view = view;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            view.scrollPending = false;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!view.scrollPending) {
            view.scrollTitleToGroup(view.groupPageLayoutManager.findFirstVisibleItemPosition());
        }
    }
}

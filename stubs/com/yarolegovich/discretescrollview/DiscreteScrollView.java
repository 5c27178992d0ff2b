// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview, not served here): a horizontal
// RecyclerView whose current item is the one centred. When a scroll ends it brings the item nearest the centre
// to the centre, and it tells its listeners when a scroll starts, moves and ends and when the current item changes.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private static final int DEFAULT_ITEM_TRANSITION_MILLIS = 150;

    private static final int DEFAULT_SLIDE_ON_FLING_THRESHOLD = 2100;

    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();

    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();

    private int currentPosition = NO_POSITION;

    /** The position that scrollToPosition asked for, centred at the next layout. */
    private int pendingPosition = NO_POSITION;

    /** Between onScrollStart and onScrollEnd. */
    private boolean scrolling;

    private boolean slideOnFling;

    private int slideOnFlingThreshold = DEFAULT_SLIDE_ON_FLING_THRESHOLD;

    private int itemTransitionTimeMillis = DEFAULT_ITEM_TRANSITION_MILLIS;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new CenteringLayoutManager(context));
        addItemDecoration(new EdgeDecoration());
    }

    /**
     * With true, a fling faster than the threshold slides over several items; otherwise a fling moves one item.
     */
    public void setSlideOnFling(boolean result) {
        slideOnFling = result;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }

    /**
     * How long a move to the next item takes when settling or at smoothScrollToPosition.
     */
    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.add(listener);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        onItemChangedListeners.add(listener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        currentPosition = NO_POSITION;
        pendingPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    /**
     * Makes {@code position} the current item at once, centred.
     */
    @Override
    public void scrollToPosition(int position) {
        pendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int itemCount = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (pendingPosition != NO_POSITION) {
            if (pendingPosition >= itemCount) {
                pendingPosition = NO_POSITION;
                return;
            }
            ViewHolder holder = findViewHolderForAdapterPosition(pendingPosition);
            if (holder != null) {
                int position = pendingPosition;
                pendingPosition = NO_POSITION;
                scrollBy(distanceToCenter(holder.itemView), 0);
                changeCurrent(position);
            }
        } else if (currentPosition == NO_POSITION && getScrollState() == SCROLL_STATE_IDLE) {
            // The first item shown is centred by the edge decoration and becomes current.
            View nearest = findNearestChild();
            if (nearest != null) {
                changeCurrent(getChildAdapterPosition(nearest));
            }
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (Math.abs(velocityX) < getMinFlingVelocity()) {
            return false;
        }
        if (slideOnFling && Math.abs(velocityX) >= slideOnFlingThreshold) {
            return super.fling(velocityX, velocityY);
        }
        View nearest = findNearestChild();
        if (nearest == null) {
            return false;
        }
        int target = getChildAdapterPosition(nearest);
        if (target == currentPosition) {
            target += Integer.signum(velocityX);
        }
        target = Math.max(0, Math.min(getAdapter().getItemCount() - 1, target));
        smoothScrollToPosition(target);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                ViewHolder holder = findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                        listener.onScrollStart(holder, currentPosition);
                    }
                }
            }
            return;
        }
        View nearest = findNearestChild();
        if (nearest == null) {
            return;
        }
        int distance = distanceToCenter(nearest);
        if (distance != 0 && canScrollHorizontally(distance)) {
            smoothScrollBy(distance, 0, new DecelerateInterpolator(), Math.max(1, itemTransitionTimeMillis));
            return;
        }
        int position = getChildAdapterPosition(nearest);
        if (scrolling) {
            scrolling = false;
            ViewHolder holder = getChildViewHolder(nearest);
            for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                listener.onScrollEnd(holder, position);
            }
        }
        changeCurrent(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (!scrolling) {
            return;
        }
        ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
        if (current == null || current.itemView.getWidth() == 0) {
            return;
        }
        // -1 where the item on the left stood, 0 in the centre, 1 where the item on the right stood.
        int offset = -distanceToCenter(current.itemView);
        float scrollPosition = Math.max(-1f, Math.min(1f, offset / (float) current.itemView.getWidth()));
        int newPosition = currentPosition;
        if (offset < 0 && currentPosition + 1 < getAdapter().getItemCount()) {
            newPosition = currentPosition + 1;
        } else if (offset > 0 && currentPosition > 0) {
            newPosition = currentPosition - 1;
        }
        ViewHolder newCurrent = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
            listener.onScroll(scrollPosition, currentPosition, newPosition, current, newCurrent);
        }
    }

    @SuppressWarnings("unchecked")
    private void changeCurrent(int position) {
        if (position == currentPosition || position == NO_POSITION) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private View findNearestChild() {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(distanceToCenter(child));
            if (distance < nearestDistance && getChildAdapterPosition(child) != NO_POSITION) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * How far to scroll to bring the child's centre to the centre: positive when it is right of it.
     */
    private int distanceToCenter(View child) {
        int center = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
        return (child.getLeft() + child.getRight()) / 2 - center;
    }

    /**
     * Lays out the items in a row; a smooth scroll to a position ends with that item centred.
     */
    private final class CenteringLayoutManager extends LinearLayoutManager {

        CenteringLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected void onTargetFound(View targetView, State state, Action action) {
                    int dx = distanceToCenter(targetView);
                    if (dx != 0) {
                        action.update(dx, 0, Math.max(1, itemTransitionTimeMillis), new DecelerateInterpolator());
                    }
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    /**
     * Room before the first item and after the last, so that each can stand in the centre.
     */
    private static final class EdgeDecoration extends ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            int last = state.getItemCount() - 1;
            if (position != 0 && position != last) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int widthSpec = params.width >= 0
                    ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int space = parent.getLayoutManager().getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int inset = Math.max(0, (space - view.getMeasuredWidth()) / 2);
            if (position == 0) {
                outRect.left = inset;
            }
            if (position == last) {
                outRect.right = inset;
            }
        }
    }

    /**
     * Told when the current item changes, and when the first one is shown.
     */
    public interface OnItemChangedListener<T extends ViewHolder> {

        /**
         * @param viewHolder the new current item's holder, null when it isn't laid out
         */
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    /**
     * Told when a scroll starts (from the current item), moves and ends (at the new current item).
     */
    public interface ScrollStateChangeListener<T extends ViewHolder> {

        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        /**
         * @param scrollPosition where the current item stands, from -1 (its left neighbour's place) through 0
         *                       (centred) to 1 (its right neighbour's place)
         * @param newCurrent the holder of the item moving towards the centre, null when it isn't laid out
         */
        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }
}

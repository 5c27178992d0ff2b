/*
 * Re-sends the adapter's current list to the fragment's list observer whenever the view's bottom
 * edge moves.
 */
package app.gallery.media;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    /**
     * BaseMediaFragment 布局监听
     */
    public final BaseMediaFragment fragment;

    public LayoutChangeListener(BaseMediaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                     int oldRight, int oldBottom) {
        // Only bottom is compared, so a change of left, top or right alone does nothing.
        if (bottom != oldBottom) {
            fragment.getListObserver().onListChanged(fragment.getAdapter().getCurrentList());
        }
    }
}

/*
 * Drives a fast-scroll bar beside a BaseMediaFragment's RecyclerView. When the user drags, it
 * shows the bar. When scrolling goes idle, it schedules the bar's hiding and shows or hides the
 * back-to-top control. On every scroll it moves the thumb and its label and shows the name of the
 * item beside the thumb. A drag sets the fragment's isEmptyState to true and idle sets it back to
 * false. The delayed hideScrollBarRunnable goes through the fragment's mainHandler.
 */
package app.gallery.media

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.model.FileItem

class FastScrollListener(fragment: BaseMediaFragment) : RecyclerView.OnScrollListener() {

    private val fragment: BaseMediaFragment = fragment

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                fragment.isEmptyState = false
                if (!fragment.isLoading) {
                    // Clearing every pending message on the handler first leaves a single hide
                    // waiting, so each idle restarts the one-second countdown instead of stacking
                    // hides.
                    fragment.mainHandler.removeCallbacksAndMessages(null)
                    fragment.mainHandler.postDelayed(fragment.hideScrollBarRunnable, 1000L)
                }
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // Any first fully visible position above 0 means item 0 is not fully on
                    // screen, which is when the back-to-top control is offered.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                        // 回到顶部 显示
                        BaseMediaFragment.showBackTop(fragment)
                    } else {
                        BaseMediaFragment.hideBackTop(fragment)
                    }
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                fragment.isEmptyState = true
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val lfi = layoutManager.findLastCompletelyVisibleItemPosition()
                    val lvi = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // This is true unless the whole list fits on screen, that is, unless the last
                    // fully visible item is the final one and the first fully visible item is item
                    // 0. Resetting translationX cancels any slide-out offset left on the bar.
                    if (lfi < fragment.adapter.itemCount - 1 || lvi > 0) {
                        if (fragment.scrollBarLayout.getVisibility() != View.VISIBLE) {
                            fragment.scrollBarLayout.setVisibility(View.VISIBLE)
                        }
                        fragment.scrollBarLayout.translationX = 0f
                    }
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val bar = fragment.scrollBarLayout
        val attached = bar.recyclerView
        if (attached != null) {
            val scrollRange = attached.computeVerticalScrollRange()
            val range = if (scrollRange > 0) scrollRange else 0
            val scrollable = range - attached.computeVerticalScrollExtent()
            // This is the fraction of the scrollable distance already covered. For example, range
            // 5000, extent 1000 and offset 2000 give 2000 / 4000 = 0.5. When the content fits the
            // view, scrollable is not positive and the fraction stays 0.
            val percent = if (scrollable > 0) (attached.computeVerticalScrollOffset() * 1.0 / scrollable).toFloat() else 0f
            // Move the thumb and its label along the track
            val offset = (bar.scrollBarTrack.height - bar.scrollbar.height) * percent
            bar.scrollbar.translationY = offset
            bar.data.translationY = offset
            val adapter = attached.adapter
            if (adapter != null) {
                // This looks up the child at the thumb's top edge at x 0, so the label names the
                // item level with the thumb. The list entry at that adapter position is cast to
                // FileItem.
                val view = attached.findChildViewUnder(0f, bar.scrollbar.y)
                if (view != null) {
                    val position = attached.getChildAdapterPosition(view)
                    if (adapter is BaseGalleryAdapter && position != RecyclerView.NO_POSITION) {
                        bar.data.text = (adapter.getCurrentList()[position] as FileItem).name
                    }
                }
            }
        }
    }

}

package app.gallery.media

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.i_2
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.model.FileItem
import app.db.query.o_2

class FastScrollListener(fragment: BaseMediaFragment) : RecyclerView.OnScrollListener() {

    private val fragment: BaseMediaFragment = fragment

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            // Clearing isEmptyState lets ScrollBarFadeListener act again. While the thumb is held
            // (isLoading), no delayed runnable is posted.
            RecyclerView.SCROLL_STATE_IDLE -> {
                fragment.isEmptyState = false
                if (!fragment.isLoading) {
                    // This clears every pending message on mainHandler, including one posted by
                    // ScrollBarTouchListener, so each stop restarts the one-second delay.
                    fragment.mainHandler.removeCallbacksAndMessages(null)
                    val runnable = o_2(fragment, 2)
                    fragment.mainHandler.postDelayed(runnable, 1000L)
                }
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    if (layoutManager.a1() > 0) {
                        // 回到顶部 显示
                        fragment.showBackTop()
                    } else {
                        fragment.hideBackTop()
                    }
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                // Blocks fade frames for the whole drag. Resetting translationX brings back a bar
                // that was partly slid out.
                fragment.isEmptyState = true
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val lfi = layoutManager.e1()
                    val lvi = layoutManager.a1()
                    if (lfi < fragment.getAdapter().p() - 1 || lvi > 0) {
                        if (fragment.getScrollBarLayout().getVisibility() != View.VISIBLE) {
                            fragment.getScrollBarLayout().setVisibility(View.VISIBLE)
                        }
                        fragment.getScrollBarLayout().translationX = 0f
                    }
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val bar = fragment.getScrollBarLayout()
        val attached = bar.mRecyclerView
        if (attached != null) {
            val scrollRange = attached.computeVerticalScrollRange()
            val range = if (scrollRange > 0) scrollRange else 0
            // Fraction of the scrollable distance covered. With range 5000, extent 1000 and offset
            // 2000 it is 0.5.
            val percent = (attached.computeVerticalScrollOffset() * 1.0 / (range - attached.computeVerticalScrollExtent())).toFloat()
            // Move the thumb and its label along the track
            val offset = (bar.mScrollBarTrack.height - bar.mScrollBar.height) * percent
            bar.mScrollBar.translationY = offset
            bar.mData.translationY = offset
            val adapter = attached.adapter
            if (adapter != null) {
                // The label names the item under the thumb's top edge at x 0. Its adapter position
                // indexes getItems() directly.
                val view = attached.k0(0f, bar.mScrollBar.y)
                if (view != null) {
                    val position = attached.t0(view)
                    if (adapter is BaseGalleryAdapter) {
                        bar.mData.text = (adapter.getItems()[position] as FileItem).name
                    } else if (adapter is i_2) {
                        throw NullPointerException()
                    }
                }
            }
        }
    }

}

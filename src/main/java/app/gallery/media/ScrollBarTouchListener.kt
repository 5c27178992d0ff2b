/*
 * Turns finger drags on the scroll bar into jumps through the list. On down it records the start
 * point and the visible positions and shows the labels. On each move it maps the drag distance to
 * an adapter position, scrolls there, and pauses Glide loads on large jumps. Any other action
 * resumes loads, hides the labels, posts an event that re-enables paging, and schedules the bar to
 * hide after one second. isLoading stays true from down until that final action.
 */
package app.gallery.media

import android.view.MotionEvent
import android.view.View
import com.bumptech.glide.Glide
import home.events.HomeAppbarExpandEvent
import home.events.ViewPagerEnabledEvent
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus

class ScrollBarTouchListener(private val owner: BaseMediaFragment) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent?): Boolean {

        if (event == null) return false

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                EventBus.getDefault().post(HomeAppbarExpandEvent())
                if (owner.isScrollLabelHidden()) {
                    for (view in owner.scrollBarLayout.labelViews) {
                        view.visibility = View.VISIBLE
                    }
                    owner.scrollBarLayout.data.visibility = View.VISIBLE //滚动时显示顶部引导
                }
                // 禁止 Tab 切换页面
                EventBus.getDefault().post(ViewPagerEnabledEvent(false))
                owner.isLoading = true
                owner.scrollFactor = event.rawY
                // This is the baseline for downward drags. For example, last visible position 59
                // with spanCount 4 gives 55. With no layout manager, both baselines fall back to
                // 0.
                owner.columnIndex = (owner.layoutManager?.findLastVisibleItemPosition() ?: 0) - (owner.layoutManager?.spanCount ?: 0)
                owner.rowIndex = owner.layoutManager?.findFirstVisibleItemPosition() ?: 0
            }
            MotionEvent.ACTION_MOVE -> {
                owner.isLoading = true
                // The drag distance is taken as a fraction of the bar height. For example, 400px
                // on a 2000px bar with 1000 items gives 200, which plus a columnIndex of 55 lands
                // on 255. A zero or negative result is added to rowIndex instead, and the sum is
                // then clamped to the list bounds.
                val factor = (event.rawY - owner.scrollFactor) / owner.scrollBarLayout.height
                var position = (factor * owner.adapter.itemCount).toInt()
                position = if (position > 0) {
                    position + owner.columnIndex
                } else {
                    position + owner.rowIndex
                }
                if (position < 0) position = 0
                if (position >= owner.adapter.itemCount) position = owner.adapter.itemCount - 1

                // A negative pendingPosition, or a position equal to it, means no scroll on this
                // event. The new position is still stored below.
                if (owner.pendingPosition < 0 || owner.pendingPosition == position) {
                    // Not changed
                    Glide.with(v.context).resumeRequests()
                } else {
                    owner.recyclerView?.scrollToPosition(position)
                    // Jumps of more than twice owner.spanCount positions pause image requests so
                    // skipped items do not start loading. A later unchanged move or the release
                    // resumes them.
                    if (abs(position - owner.pendingPosition) > owner.spanCount * 2) {
                        // Scrolled a lot
                        Glide.with(v.context).pauseRequests()
                    }

                    if (position != 0 && owner.pendingPosition < position) {
                        // Scroll down
                        BaseMediaFragment.showBackTop(owner)
                    }
                }
                owner.pendingPosition = position
            }
            else -> {
                Glide.with(v.context).resumeRequests()
                owner.isLoading = false
                for (view in owner.scrollBarLayout.labelViews) {
                    view.visibility = View.GONE
                }
                owner.scrollBarLayout.data.visibility = View.GONE
                EventBus.getDefault().post(ViewPagerEnabledEvent(true))

                owner.mainHandler.removeCallbacksAndMessages(null)
                owner.mainHandler.postDelayed(owner.hideScrollBarRunnable, 1000L)

                val layoutManager = owner.layoutManager
                if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    BaseMediaFragment.hideBackTop(owner)
                }
            }
        }
        // Consuming every event, down included, keeps the rest of the gesture coming to this
        // listener.
        return true
    }
}

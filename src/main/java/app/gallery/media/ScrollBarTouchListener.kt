package app.gallery.media

import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.r0_2
import com.bumptech.glide.Glide
import home.events.HomeAppbarExpandEvent
import home.events.ViewPagerEnabledEvent
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus

class ScrollBarTouchListener(private val owner: BaseMediaFragment) : View.OnTouchListener {

    /**
     * Every non-null event is consumed, so the whole gesture stays with this listener.
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {

        if (event == null) return false

        when (event.actionMasked) {
            // rawY is stored as the drag origin; later moves are measured from it, not from the
            // thumb.
            MotionEvent.ACTION_DOWN -> {
                EventBus.b().f(HomeAppbarExpandEvent())
                if (owner.isScrollLabelHidden()) {
                    for (view in owner.getScrollBarLayout().mLabelViews) {
                        view.visibility = View.VISIBLE
                    }
                    owner.getScrollBarLayout().mData.visibility = View.VISIBLE //滚动时显示顶部引导
                }
                // 禁止 Tab 切换页面
                EventBus.b().f(ViewPagerEnabledEvent(false))
                // Keeps FastScrollListener's idle branch from posting its delayed runnable while
                // the thumb is held.
                owner.isLoading = true
                owner.scrollFactor = event.rawY
                owner.columnIndex = (owner.layoutManager?.f1() ?: 0) - (owner.layoutManager?.H ?: 0)
                owner.rowIndex = owner.layoutManager?.d1() ?: 0
            }
            MotionEvent.ACTION_MOVE -> {
                owner.isLoading = true
                // Drag distance as a share of bar height. Dragging 250 on a 1000 bar with p() of
                // 400 gives position 100 before the offset is added.
                val factor = (event.rawY - owner.scrollFactor) / owner.getScrollBarLayout().height
                var position = (factor * owner.getAdapter().p()).toInt()
                position = if (position > 0) {
                    position + owner.columnIndex
                } else {
                    position + owner.rowIndex
                }
                if (position < 0) position = 0
                if (position > owner.getAdapter().p()) position = owner.getAdapter().p() - 1

                if (owner.pendingPosition < 0 || owner.pendingPosition == position) {
                    // Not changed
                    Glide.f(v.context).v()
                } else {
                    owner.recyclerView?.U0(position)
                    // With spanCount 4, this means a jump of more than 8 positions.
                    if (abs(position - owner.pendingPosition) > owner.spanCount * 2) {
                        // Scrolled a lot
                        Glide.f(v.context).t()
                    }

                    if (position != 0 && owner.pendingPosition < position) {
                        // Scroll down
                        owner.showBackTop()
                    }
                }
                // Saved on every move so the next move compares against this one.
                owner.pendingPosition = position
            }
            else -> {
                Glide.f(v.context).v()
                owner.isLoading = false
                for (view in owner.getScrollBarLayout().mLabelViews) {
                    view.visibility = View.GONE
                }
                owner.getScrollBarLayout().mData.visibility = View.GONE
                EventBus.b().f(ViewPagerEnabledEvent(true))

                owner.mainHandler.removeCallbacksAndMessages(null)
                val runnable = r0_2(owner, 3)
                owner.mainHandler.postDelayed(runnable, 1000L)

                val layoutManager = owner.layoutManager
                if (layoutManager != null && layoutManager.a1() == 0) {
                    owner.hideBackTop()
                }
            }
        }
        return true
    }
}

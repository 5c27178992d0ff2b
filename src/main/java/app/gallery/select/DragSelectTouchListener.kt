/*
 * Drag selection for a RecyclerView. onInterceptTouchEvent claims the gesture while a drag is
 * active. onTouchEvent maps each move to the adapter position under the finger and passes the new
 * range to the DragSelectCallback. updateHotspots starts or stops a self-reposting main-thread
 * runnable that scrolls the list. minReached and maxReached record how far the drag has spread, so
 * pulling back deselects the overshoot. stopDrag, reached on up or cancel, clears this state and
 * the scrolling.
 */
package app.gallery.select

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * Selects the range between the long-pressed item (initialSelection) and the item under the
 * finger while the finger moves, and scrolls the list while the finger stays in the top or bottom
 * hotspot. The drag is started from outside by setting isActive and initialSelection; lifting the
 * finger ends it.
 */
class DragSelectTouchListener(
    context: Context,
    val receiver: DragSelectCallback,
) : RecyclerView.OnItemTouchListener {

    /**
     * True while a drag runs; it is set from outside and cleared only by stopDrag.
     */
    var isActive = false
    var initialSelection = -1
    /**
     * -1 means no position yet; a move that stays over the last handled position is ignored.
     */
    var lastDraggedIndex = -1
    /**
     * Lowest and highest positions the drag has reached, -1 until the first selectable move;
     * selectRange deselects up to these bounds.
     */
    var minReached = -1
    var maxReached = -1
    var inTopHotspot = false
    var inBottomHotspot = false

    /**
     * 56 dp in pixels, e.g. 112 px at density 2.
     */
    private val hotspotHeight = (56 * context.resources.displayMetrics.density).toInt()
    /**
     * Kept from onInterceptTouchEvent so that the runnable has a list to scroll.
     */
    private var recyclerView: RecyclerView? = null
    private var autoScrollVelocity = 0

    val autoScrollHandler = Handler(Looper.getMainLooper())
    val autoScrollRunnable: Runnable = object : Runnable {
        override fun run() {
            if (inTopHotspot) {
                recyclerView?.scrollBy(0, -autoScrollVelocity)
            } else if (inBottomHotspot) {
                recyclerView?.scrollBy(0, autoScrollVelocity)
            }
            // Reposts itself every 25 ms until notifyAutoScroll removes it.
            autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
        }
    }

    /** Starts or stops the repeated scrolling of autoScrollRunnable. */
    fun notifyAutoScroll(start: Boolean) {
        // Removing first keeps at most one run pending, so repeated starts do not stack up extra
        // scrolling.
        autoScrollHandler.removeCallbacks(autoScrollRunnable)
        if (start) {
            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
        }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        // Once this returns true, RecyclerView sends the rest of the gesture to onTouchEvent; an
        // up seen here also ends the drag.
        val intercept = isActive && (rv.adapter?.itemCount ?: 0) > 0
        if (intercept && e.actionMasked == MotionEvent.ACTION_UP) {
            stopDrag()
        }
        return intercept
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopDrag()
            MotionEvent.ACTION_MOVE -> {
                updateHotspots(rv, e.y)
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION && position != lastDraggedIndex &&
                    receiver.isIndexSelectable(position)
                ) {
                    lastDraggedIndex = position
                    if (minReached == -1) minReached = position
                    if (maxReached == -1) maxReached = position
                    // With initialSelection 5: moving to 8 selects 5..8 (min and max start at 8);
                    // back to 6 deselects 7..8; on to 3 selects 3..5 and deselects 6..8; back to 5
                    // deselects 3..8 except 5, and min and max narrow to 5.
                    selectRange(initialSelection, position, minReached, maxReached)
                    minReached = min(minReached, position)
                    maxReached = max(maxReached, position)
                    if (initialSelection == lastDraggedIndex) {
                        minReached = initialSelection
                        maxReached = initialSelection
                    }
                }
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun updateHotspots(rv: RecyclerView, y: Float) {
        val top = y <= hotspotHeight
        val bottom = y >= rv.height - hotspotHeight
        if (top || bottom) {
            // Faster the deeper the finger is in the hotspot.
            val depth = if (top) hotspotHeight - y else y - (rv.height - hotspotHeight)
            // At least 1 px per tick: with a 112 px hotspot, a finger at y = 12 is 100 px deep and
            // scrolls 50 px every 25 ms.
            autoScrollVelocity = max(1, (depth / 2).toInt())
            // Only entering a hotspot posts the runnable; later moves just change the velocity and
            // direction it reads.
            if (!inTopHotspot && !inBottomHotspot) {
                inTopHotspot = top
                inBottomHotspot = bottom
                notifyAutoScroll(true)
            }
            inTopHotspot = top
            inBottomHotspot = bottom
        } else if (inTopHotspot || inBottomHotspot) {
            // Leaving both hotspots stops the scrolling.
            inTopHotspot = false
            inBottomHotspot = false
            notifyAutoScroll(false)
        }
    }

    /**
     * Selects from..to and deselects what an earlier, wider drag (min..max) had selected beyond
     * it; the starting item stays selected.
     */
    private fun selectRange(from: Int, to: Int, min: Int, max: Int) {
        if (from == to) {
            for (i in min..max) {
                if (i != from) receiver.setSelected(i, false)
            }
            receiver.setSelected(from, true)
            return
        }
        if (to < from) {
            for (i in to..from) receiver.setSelected(i, true)
            // Clears positions below to that an earlier, lower drag reached.
            if (min > -1 && min < to) {
                for (i in min until to) if (i != from) receiver.setSelected(i, false)
            }
            if (max > -1) {
                for (i in from + 1..max) receiver.setSelected(i, false)
            }
        } else {
            for (i in from..to) receiver.setSelected(i, true)
            if (max > -1 && max > to) {
                for (i in to + 1..max) if (i != from) receiver.setSelected(i, false)
            }
            if (min > -1) {
                for (i in min until from) receiver.setSelected(i, false)
            }
        }
    }

    private fun stopDrag() {
        // initialSelection is left as it is; starting the next drag sets it again.
        isActive = false
        lastDraggedIndex = -1
        minReached = -1
        maxReached = -1
        inTopHotspot = false
        inBottomHotspot = false
        notifyAutoScroll(false)
    }

    companion object {
        private const val AUTO_SCROLL_DELAY = 25L
    }
}

package com.fenvaro.photos.gallery.simple.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import app.gallery.dismiss.DismissEndListener
import app.gallery.dismiss.DismissOffsetAnimUpdater
import app.gallery.dismiss.DismissProgressUpdater
import kotlin.math.abs

/**
 * The root of a detail page: a vertical drag moves its content up or down, and letting go either
 * dismisses the screen or slides the content back. The callback decides what may happen.
 */
class DismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    interface DragListener {
        /** The content moved by hand; ratio is its offset over the layout's height (negative up). */
        fun onDrag(ratio: Float)

        /** The drag was let go without dismissing; the content slides back. */
        fun onCancel()

        fun onDismiss()

        fun onDragStarted()

        /** Whether letting go of a drag may dismiss the screen at all. */
        fun canDragDismiss(): Boolean

        /** How much the content fades over a drag of the full height: 0 not at all, 1 fully. */
        fun dragAlpha(): Float

        /** True when the screen judges the drag far enough to dismiss, whatever its length. */
        fun dismissEnabled(): Boolean

        /** True while the content may not be dragged. */
        fun dragLocked(): Boolean

        /** The content's offset in px, while dragged and while it slides back. */
        fun onDragProgressChanged(ratio: Float)
    }

    class DragInfo {
        var state = STATE_IDLE
        var downX = 0f
        var downY = 0f
        var lastY = 0f
    }

    var callback: DragListener? = null
    val dragInfo = DragInfo()

    /** The content's current vertical offset in px. */
    var lastOffset = 0f

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /** Moves every child by dy px. */
    fun moveBy(dy: Float) {
        lastOffset += dy
        for (i in 0 until childCount) {
            getChildAt(i).translationY = lastOffset
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return handleTouch(ev) || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Keeps the gesture when no child took the down event, so that a drag can still start.
        val handled = handleTouch(event)
        return handled || (callback != null && event.actionMasked == MotionEvent.ACTION_DOWN) ||
            super.onTouchEvent(event)
    }

    /** Returns true while this layout drags its content. */
    private fun handleTouch(ev: MotionEvent): Boolean {
        val listener = callback ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragInfo.downX = ev.rawX
                dragInfo.downY = ev.rawY
                dragInfo.lastY = ev.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragInfo.state == STATE_IDLE && ev.pointerCount == 1 && !listener.dragLocked()) {
                    val dx = ev.rawX - dragInfo.downX
                    val dy = ev.rawY - dragInfo.downY
                    // Only a mostly vertical move past the touch slop starts a drag; sideways moves
                    // are left to the pager.
                    if (abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                        dragInfo.state = STATE_DRAGGING
                        dragInfo.lastY = ev.rawY
                        parent?.requestDisallowInterceptTouchEvent(true)
                        listener.onDragStarted()
                    }
                }
                if (dragInfo.state == STATE_DRAGGING) {
                    moveBy(ev.rawY - dragInfo.lastY)
                    dragInfo.lastY = ev.rawY
                    val ratio = if (height > 0) lastOffset / height else 0f
                    for (i in 0 until childCount) {
                        getChildAt(i).alpha = 1f - abs(ratio) * listener.dragAlpha()
                    }
                    listener.onDrag(ratio)
                    listener.onDragProgressChanged(lastOffset)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragInfo.state == STATE_DRAGGING) {
                    release(listener)
                    return true
                }
            }
        }
        return dragInfo.state == STATE_DRAGGING
    }

    /**
     * A drag of a quarter of the height, or one the listener judges far enough, dismisses when
     * the listener allows it; otherwise the content slides back to its place.
     */
    private fun release(listener: DragListener) {
        val ratio = if (height > 0) lastOffset / height else 0f
        if (listener.canDragDismiss() && (abs(ratio) >= DISMISS_RATIO || listener.dismissEnabled())) {
            dragInfo.state = STATE_IDLE
            listener.onDismiss()
            return
        }
        dragInfo.state = STATE_SETTLING
        listener.onCancel()
        for (i in 0 until childCount) {
            getChildAt(i).alpha = 1f
        }
        ValueAnimator.ofFloat(lastOffset, 0f).apply {
            duration = SETTLE_DURATION_MS
            addUpdateListener(DismissOffsetAnimUpdater(this@DismissFrameLayout))
            addUpdateListener(DismissProgressUpdater(this@DismissFrameLayout))
            addListener(DismissEndListener(this@DismissFrameLayout))
            start()
        }
    }

    companion object {
        const val STATE_IDLE = 11
        const val STATE_DRAGGING = 12
        const val STATE_SETTLING = 13

        const val DISMISS_RATIO = 0.25f
        const val SETTLE_DURATION_MS = 200L
    }
}

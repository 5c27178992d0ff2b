/*
 * Places each frame alone in a fresh Activity with a forced 400 by 500 layout and feeds it
 * synthetic touch streams. The scroll view gets a five-step vertical drag, and the gesture frame
 * gets a two-finger horizontal pinch about (200, 250). The scroll test checks the canScroll switch
 * and that the stop listener gets the final scrollY once the stop delay passes on the main looper.
 * The gesture test checks the canOperate switch, the resulting scale and its cap, how a touch maps
 * through stateMatrix to the child, and reset.
 */
package com.fenvaro.lib.photos.editor.widget

import android.app.Activity
import android.graphics.Matrix
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The frames around the editor: EditorScrollView (splicing scrolls) and EditorGestureFrameLayout (single-image zoom). */
@RunWith(RobolectricTestRunner::class)
class ScrollAndGestureTest {
    private lateinit var activity: Activity

    @Before
    fun activity() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun layOut(view: View) {
        // setContentView attaches the view to the window. measure and layout then fix its size at
        // once instead of waiting for a layout pass.
        activity.setContentView(view, FrameLayout.LayoutParams(400, 500))
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 500)
    }

    /**
     * Every event shares down time t, and the finger moves in five equal steps. So a drag from 400
     * to 100 passes 340, 280, 220, 160 and 100 before the up.
     */
    private fun drag(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 200f, y, 0)
            view.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, fromY)
        for (s in 1..5) send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * s / 5)
        send(MotionEvent.ACTION_UP, toY)
    }

    @Test
    fun scrollViewScrollsOnlyWhileAllowedAndReportsWhereItStops() {
        val scrollView = EditorScrollView(activity)
        // A scroll view measures its child's height unbounded, so the height comes from the minimum.
        scrollView.addView(View(activity).apply { minimumHeight = 2000 }, ViewGroup.LayoutParams(400, 2000))
        layOut(scrollView)
        var stoppedAt = -1
        scrollView.setOnScrollChangedListener(object : EditorScrollView.ScrollListener {
            override fun onScrollStopped(scrollY: Int) { stoppedAt = scrollY }
        })

        // With scrolling off, the same 300 px upward drag must leave scrollY at 0.
        scrollView.setCanScroll(false)
        drag(scrollView, 400f, 100f)
        assertEquals(0, scrollView.scrollY)

        scrollView.setCanScroll(true)
        drag(scrollView, 400f, 100f)
        assertTrue(scrollView.scrollY > 0)
        // Advancing the main looper by exactly STOP_DELAY_MS runs the delayed stop check.
        // stoppedAt stays -1 if nothing was reported, and the assert then fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EditorScrollView.STOP_DELAY_MS))
        assertEquals(scrollView.scrollY, stoppedAt)
    }

    private fun pinch(view: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun coords(spread: Float) = arrayOf(
            MotionEvent.PointerCoords().apply { x = 200f - spread; y = 250f },
            MotionEvent.PointerCoords().apply { x = 200f + spread; y = 250f },
        )
        fun send(action: Int, count: Int, spread: Float) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, count, props, coords(spread), 0, 0, 1f, 1f, 0, 0, 0, 0)
            view.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 1, from)
        // The second finger's index, 1, is packed into the action by shifting it by
        // ACTION_POINTER_INDEX_SHIFT.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from)
        // The single move spreads both fingers to plus and minus `to` around x 200, so the finger
        // distance goes from 2 * from to 2 * to.
        send(MotionEvent.ACTION_MOVE, 2, to)
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to)
        send(MotionEvent.ACTION_UP, 1, to)
    }

    private fun scale(layout: EditorGestureFrameLayout): Float {
        val values = FloatArray(9)
        layout.stateMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    @Test
    fun gestureFrameZoomsWithTwoFingersWithinItsLimitsAndMapsTouchesBackToTheContent() {
        val layout = EditorGestureFrameLayout(activity)
        val touches = ArrayList<String>()
        val content = object : View(activity) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) touches.add("${event.x},${event.y}")
                return true
            }
        }
        layout.addView(content, FrameLayout.LayoutParams(400, 500))
        layOut(layout)

        layout.setCanOperate(false)
        pinch(layout, 50f, 100f)
        assertEquals(1f, scale(layout))
        assertFalse(layout.active)

        layout.setCanOperate(true)
        pinch(layout, 50f, 100f)
        // Going from spread 50 to 100 doubles the finger distance, so the scale becomes 2, within
        // a small float tolerance.
        assertEquals(2f, scale(layout), 1e-4f)
        assertTrue(layout.active)
        // Zoomed 2x about the middle (200, 250): the frame's corner shows the content at (100, 125).
        touches.clear()
        // This is a down at the frame's (0, 0). Undoing a 2x zoom about (200, 250) gives 200 - 200
        // / 2 = 100 and 250 - 250 / 2 = 125 in the child.
        val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        layout.dispatchTouchEvent(tap)
        assertEquals(listOf("100.0,125.0"), touches)

        // Going from 20 to 200 asks for ten times more on top of the current 2, beyond MAX_SCALE,
        // so the scale stops at the cap.
        pinch(layout, 20f, 200f)
        assertEquals(EditorGestureFrameLayout.MAX_SCALE, scale(layout), 1e-4f)

        layout.resetGesture()
        assertTrue(layout.stateMatrix.isIdentity)
        assertFalse(layout.active)
    }
}

package com.fenvaro.lib.photos.editor.widget

import android.app.Activity
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShapeViewTest {

    private fun rawEvent(action: Int, rawX: Float, rawY: Float): MotionEvent {
        val t = SystemClock.uptimeMillis()
        return MotionEvent.obtain(t, t, action, rawX, rawY, 0)
    }

    @Test
    fun draggedCellFollowsTheFingerBelowTheStatusBarAndLeavesTheWindowOnRelease() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A 200 x 100 cell whose centre is at (300, 400) on screen; the status bar is 50 px.
        val shape = ShapeView(activity, RectF(0f, 0f, 200f, 100f), 300f, 400f, 50)
        var ended = 0
        shape.setShapeViewListener(object : ShapeView.OnShapeViewListener {
            override fun onDragEnd() { ended++ }
        })
        shape.show()
        assertSame(activity.window.decorView, shape.parent)
        shape.startDrag()

        // Grabbed 20 px right of its centre: the shape keeps that offset as the finger moves.
        shape.handleTouch(rawEvent(MotionEvent.ACTION_MOVE, 320f, 400f), false)
        shape.handleTouch(rawEvent(MotionEvent.ACTION_MOVE, 420f, 600f), true)
        assertEquals(listOf(300f, 550f, 500f, 650f), listOf(shape.shapeLeft, shape.shapeTop, shape.shapeRight, shape.shapeBottom))

        // Dragged up into the status bar, its top stops at the bar's bottom edge.
        shape.handleTouch(rawEvent(MotionEvent.ACTION_MOVE, 420f, 0f), false)
        assertEquals(50f, shape.shapeTop)

        shape.handleTouch(rawEvent(MotionEvent.ACTION_UP, 420f, 0f), false)
        assertEquals(1, ended)
        assertNull(shape.parent)
    }
}

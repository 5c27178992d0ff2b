/*
 * Lays out each slider by hand at a width that leaves exactly 200 px of travel, sends
 * single-pointer touches at (x, 40) and records every listener call in order. The TextProgressView
 * test checks the symmetric range and the start and stop calls. The PointSeekBar test checks that
 * selecting from code stays silent, while taps and drags report points.
 */
package com.fenvaro.lib.photos.editor.widget

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The editor panels' sliders: TextProgressView (crop straighten and stretch, text shadow) and PointSeekBar (brush size). */
@RunWith(RobolectricTestRunner::class)
class SeekBarsTest {
    private lateinit var activity: Activity
    /**
     * Pixels per dp, read in setup. The widths below are built from dp radii, so the travel stays
     * 200 px at any density.
     */
    private var density = 1f

    @Before
    fun activity() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        density = activity.resources.displayMetrics.density
    }

    private fun layOut(view: View, width: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, 80)
    }

    private fun touch(view: View, action: Int, x: Float) {
        val t = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(t, t, action, x, 40f, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
    }

    @Test
    fun textProgressRunsFromMinusMaxToMaxAroundTheCentre() {
        val view = TextProgressView(activity)
        val events = ArrayList<String>()
        view.setSeekBarProgressClickListener(object : TextProgressView.OnProgressChangeListener {
            override fun onProgressChanged(view: TextProgressView, progress: Int) { events.add("$progress") }
            override fun onStartTrackingTouch() { events.add("start") }
            override fun onStopTrackingTouch() { events.add("stop") }
        })
        val radius = 8 * density
        val width = (200 + 2 * radius).toInt()
        layOut(view, width)
        view.setMax(10)
        // Neither setMax nor setProgress from code reaches the listener, since the recorded list
        // starts with the touch's "start".
        view.setProgress(3)

        // The centre of the 200 px track is 0, its ends are -10 and 10.
        touch(view, MotionEvent.ACTION_DOWN, radius + 100f)
        // The down at the middle gave "start" and 0. 150 px in is three quarters along, so 150 /
        // 200 * 20 - 10 = 5.
        touch(view, MotionEvent.ACTION_MOVE, radius + 150f)
        touch(view, MotionEvent.ACTION_MOVE, width + 30f)
        // Past the right end the value clamps to 10. x 0 lies before the travel starts at radius,
        // so it clamps to -10, and the up adds only "stop".
        touch(view, MotionEvent.ACTION_MOVE, 0f)
        touch(view, MotionEvent.ACTION_UP, 0f)
        assertEquals(listOf("start", "0", "5", "10", "-10", "stop"), events)
    }

    @Test
    fun pointBarReportsTheTappedPointButNotASetPosition() {
        val bar = PointSeekBar(activity)
        val picked = ArrayList<Int>()
        bar.setPointSeekBar(object : PointSeekBar.PointListener {
            override fun onPointChanged(position: Int) { picked.add(position) }
        })
        // Points 1..5 sit 50 px apart between the largest point's radius and the far end.
        val maxRadius = (3 + 2 * 4) * density
        val width = (200 + 2 * maxRadius).toInt()
        layOut(view = bar, width = width)
        bar.setSelectPosition(2)
        assertEquals(emptyList<Int>(), picked)

        // Point n sits at maxRadius + 50 * (n - 1). So 148 is nearest point 4 at 150; 160 is still
        // nearest 4 and is not reported again; 400 lies past the end and snaps to 5.
        touch(bar, MotionEvent.ACTION_DOWN, maxRadius + 148f)
        touch(bar, MotionEvent.ACTION_MOVE, maxRadius + 160f)
        touch(bar, MotionEvent.ACTION_MOVE, maxRadius + 400f)
        touch(bar, MotionEvent.ACTION_UP, maxRadius + 400f)
        // A tap on the selected point reports it again; a drag reports only new points.
        touch(bar, MotionEvent.ACTION_DOWN, maxRadius + 200f)
        assertEquals(listOf(4, 5, 5), picked)
    }
}

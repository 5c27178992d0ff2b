/*
 * Measures and lays out an IndicatorSeekBar by hand so its thumb travels exactly 200 px, then
 * feeds it synthetic touches. Every listener call is logged as a string, so the whole sequence is
 * compared in one assert. The test then covers setProgress from code and a disabled bar.
 */
package com.fenvaro.lib.photos.editor.indicatorbar

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import toolbar.ToolbarListener
import toolbar.ToolbarProgress

@RunWith(RobolectricTestRunner::class)
class IndicatorSeekBarTest {

    private fun touch(view: View, action: Int, x: Float) {
        val t = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(t, t, action, x, 10f, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
    }

    @Test
    fun dragMapsTheTrackOnto0To100AndReportsEachChangeBetweenTouchAndStop() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = IndicatorSeekBar(activity)
        val events = ArrayList<String>()
        bar.setOnSeekChangeListener(object : ToolbarListener {
            override fun onIntensityChanged(progress: ToolbarProgress) { events.add("${progress.progress}") }
            override fun onIndicatorTouch(seekBar: IndicatorSeekBar) { events.add("touch") }
            override fun onProgressStopped(seekBar: IndicatorSeekBar) { events.add("stop ${seekBar.progress}") }
        })
        // The thumb's centre runs from thumbRadius to width - thumbRadius: a 200 px track here.
        val radius = 8 * activity.resources.displayMetrics.density
        // At density 1 the radius is 8 and the width 216. toInt truncates, so at other densities
        // the track can fall a fraction short of 200.
        val width = (200 + 2 * radius).toInt()
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, width, 60)

        // radius + 50 is a quarter of the way along the track, so the down gives "touch" then
        // "25". The move to the same x adds nothing because the value is unchanged.
        touch(bar, MotionEvent.ACTION_DOWN, radius + 50f)
        touch(bar, MotionEvent.ACTION_MOVE, radius + 50f)
        touch(bar, MotionEvent.ACTION_MOVE, width + 40f)
        touch(bar, MotionEvent.ACTION_MOVE, -40f)
        // The up at -40 reports "stop 0", after the moves past each end clamped the value to 100
        // and then 0.
        touch(bar, MotionEvent.ACTION_UP, -40f)
        // Past either end the value stays at 0 or 100; an unchanged value is not reported again.
        assertEquals(listOf("touch", "25", "100", "0", "stop 0"), events)

        bar.setProgress(140)
        bar.setProgress(100)
        // The two calls together add a single "100", so the pair counts as one change from 0.
        assertEquals(listOf("touch", "25", "100", "0", "stop 0", "100"), events)

        bar.isEnabled = false
        touch(bar, MotionEvent.ACTION_DOWN, radius + 50f)
        assertEquals(100, bar.progress)
    }
}

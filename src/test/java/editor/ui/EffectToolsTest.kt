package editor.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The filters, vignette, blur, smoothing, rosy/whiten and mosaic panels, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectToolsTest {
    @After
    fun tearDown() = EditorTestHost.tearDown()

    private val grey = Color.rgb(120, 120, 120)

    private fun open(left: Int, right: Int = left): PhotoEditorActivity {
        val activity = EditorTestHost.open(EditorTestHost.photo(left, right))
        EditorTestHost.waitFor { activity.bitmapTask?.sourceBitmap != null }
        return activity
    }

    /** The shown picture's pixel, in the picture's own 400 x 300 frame. */
    private fun shown(activity: PhotoEditorActivity, x: Int = 100, y: Int = 150) = activity.bitmapTask.sourceBitmap.getPixel(x, y)

    /** Does what the user does and waits for the picture to change at the watched points. */
    private fun changes(activity: PhotoEditorActivity, vararg watched: Pair<Int, Int> = arrayOf(100 to 150, 300 to 150), action: () -> Unit) {
        val before = watched.map { shown(activity, it.first, it.second) }
        action()
        EditorTestHost.waitFor { watched.map { shown(activity, it.first, it.second) } != before }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private inline fun <reified T> panel(activity: PhotoEditorActivity): T =
        activity.supportFragmentManager.fragments.first { it is T } as T

    private fun tapRow(recycler: RecyclerView, position: Int) {
        recycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Moves a seek bar as a user's drag does. */
    private fun slide(bar: SeekBar, listener: SeekBar.OnSeekBarChangeListener, progress: Int) {
        bar.progress = progress
        listener.onProgressChanged(bar, progress, true)
        listener.onStopTrackingTouch(bar)
    }

    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50L, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ok(button: View) {
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun luma(c: Int) = Color.red(c) + Color.green(c) + Color.blue(c)

    @Test
    fun aFilterPresetChangesThePictureItsBarSetsTheStrengthCancelRestoresOkKeepsIt() {
        val photo = Color.rgb(200, 150, 90)
        val activity = open(photo)
        val steps = activity.editHistory.historyList.size
        EditorTestHost.tapTool(activity, 17)
        var fx = panel<FxFragment>(activity)
        tapRow(fx.coverRecycler, 1)
        changes(activity) { tapRow(fx.filterRecycler, 2) }
        changes(activity) { fx.cancelButton.performClick() }
        assertEquals(photo, shown(activity))

        EditorTestHost.tapTool(activity, 17)
        fx = panel(activity)
        tapRow(fx.coverRecycler, 1)
        changes(activity) { tapRow(fx.filterRecycler, 2) }
        val full = shown(activity)
        changes(activity) { activity.fxSeekBar.setProgress(30) }
        val weak = shown(activity)
        // at 30 the picture lies between the photo and the full filter
        for (channel in listOf(Color::red, Color::green, Color::blue)) {
            assertTrue(Math.abs(channel(weak) - channel(photo)) < Math.abs(channel(full) - channel(photo)))
        }
        ok(fx.okButton)
        assertEquals(steps + 1, activity.editHistory.historyList.size)
        assertEquals(weak, shown(activity))
    }

    @Test
    fun vignetteDarkensTheCorners() {
        val activity = open(grey)
        EditorTestHost.tapTool(activity, 20)
        val vignette = panel<VignetteFragment>(activity)
        slide(vignette.vignetteStrengthSeekBar, vignette, 50)
        changes(activity, 0 to 0) { slide(vignette.vignetteSeekBar, vignette, 25) }
        ok(vignette.editor_vignetteOk)
        val centre = luma(shown(activity, 200, 150))
        assertTrue(luma(shown(activity, 0, 0)) < centre - 60 && luma(shown(activity, 399, 299)) < centre - 60)
    }

    @Test
    fun roundBlurBlendsTheEdgeAwayFromTheFocusPointTheUserTouches() {
        val activity = open(Color.BLACK, Color.WHITE)
        changes(activity, 198 to 20) { EditorTestHost.tapTool(activity, 21) }
        val focus = panel<FocusEditorFragment>(activity)
        // the focus starts in the middle: the edge is sharp there, blended at the top
        assertEquals(Color.BLACK, shown(activity, 198, 150))
        assertTrue(luma(shown(activity, 198, 20)) in 60..700)
        val view = activity.editorView
        changes(activity, 198 to 20, 198 to 150) { touch(view, view.width / 2f to 10f, view.width / 2f to 10f) }
        ok(focus.okButton)
        assertEquals(Color.BLACK, shown(activity, 198, 20))
        assertTrue((196..203).all { luma(shown(activity, it, 150)) in 60..700 })
        assertEquals(Color.WHITE, shown(activity, 380, 150))
    }

    @Test
    fun smoothingEvensOutTheSkinAndKeepsItsFlatParts() {
        val light = Color.rgb(200, 150, 120)
        val dark = Color.rgb(180, 135, 108)
        val activity = open(light, dark)
        // the panel opens with its default smoothing: wait for it, so the bar's change is what is kept
        changes(activity, 198 to 150, 201 to 150) { EditorTestHost.tapTool(activity, 22) }
        val smooth = panel<SkinSmoothFragment>(activity)
        changes(activity, 198 to 150, 201 to 150) { slide(smooth.whiteSeekBar, SmoothSeekListener(smooth), 100) }
        ok(smooth.okButton)
        // the step between the two tones is about half what it was
        assertTrue(luma(shown(activity, 198)) - luma(shown(activity, 201)) < (luma(light) - luma(dark)) / 2)
        assertEquals(light, shown(activity, 20))
        assertEquals(dark, shown(activity, 380))
    }

    private fun openRosy(activity: PhotoEditorActivity): RosyWhitenFragment {
        EditorTestHost.tapTool(activity, 23)
        return panel(activity)
    }

    @Test
    fun whitenBrightensRosyReddensAndTheKeptBarsOpenAsKept() {
        val skin = Color.rgb(200, 150, 120)
        val activity = open(skin)
        var rosy = openRosy(activity)
        changes(activity) { slide(rosy.whitenSeekBar, rosy, 50) }
        ok(rosy.okButton)
        val white = shown(activity)
        assertTrue(luma(white) > luma(skin) + 20)
        // opened and cancelled, then opened and kept as it was: the rosy bar, never moved, opens at 0
        ok(openRosy(activity).cancelButton)
        ok(openRosy(activity).okButton)
        rosy = openRosy(activity)
        assertEquals(0, rosy.rosySeekBar.progress)
        assertEquals(white, shown(activity))
        changes(activity) { rosy.rosySeekBar.setProgress(100) }
        ok(rosy.okButton)
        val rosier = shown(activity)
        assertTrue(Color.red(rosier) >= Color.red(white) && Color.green(rosier) < Color.green(white))
    }

    @Test
    fun aMosaicStrokeMakesBlocksOfOneColourAlongIt() {
        val activity = open(Color.BLACK, Color.WHITE)
        EditorTestHost.tapTool(activity, 36)
        val mosaic = panel<MosaicFragment>(activity)
        val view = activity.editorView
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        touch(view, w / 4 to h / 2, w / 2 to h / 2, 3 * w / 4 to h / 2, 3 * w / 4 to h / 2)
        // the view still shows the picture after the stroke
        val drawn = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(drawn))
        assertEquals(Color.WHITE, drawn.getPixel(3 * view.width / 4, view.height / 4))
        changes(activity, 198 to 150, 201 to 150) { ok(mosaic.requireView().findViewById(R.id.editor_mosaic_ok)) }
        // the block across the edge is one grey; away from the stroke the edge stays sharp
        val block = (195..207).map { shown(activity, it, 150) }.toSet()
        assertEquals(1, block.size)
        assertTrue(luma(block.first()) in 60..700)
        assertEquals(Color.BLACK, shown(activity, 198, 10))
    }
}

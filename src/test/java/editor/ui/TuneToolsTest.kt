package editor.ui

import android.graphics.Color
import android.os.Looper
import android.view.View
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.luma
import com.fenvaro.lib.photos.editor.EditorTestHost.openAdjust
import com.fenvaro.lib.photos.editor.EditorTestHost.openPhoto
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.shown
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The adjust, curves and white balance panels, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TuneToolsTest {
    @After
    fun tearDown() = EditorTestHost.tearDown()

    private val grey = Color.rgb(120, 120, 120)

    /** Does what the user does and waits for the service's picture to change at both halves and the edge between them. */
    private fun changes(activity: PhotoEditorActivity, action: () -> Unit) =
        EditorTestHost.changes(activity, 100 to 150, 198 to 150, 300 to 150, action = action)

    /** Picks the adjust item at position and releases its slider at value (-100..100). */
    private fun slide(tune: TuneFragment, position: Int, value: Int) {
        tune.menuRecycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        tune.menuRecycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        tune.seekBar.progress = (value + 100) / 4
        tune.onProgressChanged(tune.seekBar, tune.seekBar.progress, true)
        tune.onStopTrackingTouch(tune.seekBar)
    }

    private fun undo(activity: PhotoEditorActivity) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.undoButton.performClick()
    }

    /** Redo, once the editor has taken the last step; the picture changes back. */
    private fun redo(activity: PhotoEditorActivity) = changes(activity) {
        EditorTestHost.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); !activity.historyBusy }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.redoButton.performClick()
    }

    private fun chroma(c: Int) = maxOf(Color.red(c), Color.green(c), Color.blue(c)) - minOf(Color.red(c), Color.green(c), Color.blue(c))

    @Test
    fun adjustSlidersBrightenWarmSpreadSaturateAndGrain() {
        val activity = openPhoto(Color.rgb(90, 100, 110), Color.rgb(160, 150, 140))
        val tune = openAdjust(activity)
        var before = shown(activity)
        changes(activity) { slide(tune, 3, 40) } // brightness
        assertTrue(Color.red(shown(activity)) > Color.red(before) && Color.blue(shown(activity)) > Color.blue(before))

        before = shown(activity)
        changes(activity) { slide(tune, 8, 40) } // temperature
        assertTrue(Color.red(shown(activity)) > Color.red(before) && Color.blue(shown(activity)) < Color.blue(before))

        val spread = luma(shown(activity, 300)) - luma(shown(activity))
        changes(activity) { slide(tune, 1, 60) } // contrast
        assertTrue(luma(shown(activity, 300)) - luma(shown(activity)) > spread + 20)

        before = shown(activity, 300)
        changes(activity) { slide(tune, 4, 60) } // saturation
        assertTrue(chroma(shown(activity, 300)) > chroma(before) + 15)

        // sharpen, vibrance, shadows, exposure, hue, black and white, blur: each changes the picture
        for (position in listOf(0, 2, 5, 6, 7, 9, 10)) changes(activity) { slide(tune, position, 60) }

        // grain: the film slider speckles the flat half
        tune.menuRecycler.scrollToPosition(11)
        shadowOf(Looper.getMainLooper()).idle()
        tune.menuRecycler.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        assertEquals(View.VISIBLE, tune.grainLayout.visibility)
        changes(activity) { EditorTestHost.slide(tune.grainFilmSeekBar, tune, 80) }
        assertTrue((0 until 40).map { shown(activity, 20 + it, 150) }.toSet().size > 3)
    }

    @Test
    fun adjustOkKeepsTheStepUndoStepsBackCancelAsksAndRestores() {
        val activity = openPhoto(grey)
        val steps = activity.editHistory.historyList.size
        var tune = openAdjust(activity)
        changes(activity) { slide(tune, 3, 60) }
        click(tune.okButton)
        assertEquals(steps + 1, activity.editHistory.historyList.size)
        assertTrue(activity.supportFragmentManager.fragments.none { it is TuneFragment })
        assertTrue(Color.red(shown(activity)) > 140)

        assertEquals(View.VISIBLE, activity.undoButton.visibility)
        changes(activity) { undo(activity) }
        EditorTestHost.waitFor { shown(activity) == grey }

        tune = openAdjust(activity)
        changes(activity) { slide(tune, 3, 60) }
        click(tune.cancelButton)
        val dialog = ShadowDialog.getLatestDialog() as CancelOperateDialog
        changes(activity) { dialog.findViewById<View>(R.id.editor_cancel_discard).performClick() }
        EditorTestHost.waitFor { shown(activity) == grey }
        assertTrue(activity.supportFragmentManager.fragments.none { it is TuneFragment })
        // redo gives the kept brightness back, and the save holds it
        redo(activity)
        assertTrue(Color.red(shown(activity)) > 140)
        EditorTestHost.savesAsShown(activity)
    }

    @Test
    fun aKeptAdjustmentChangedAgainAndCancelledIsSavedAsKept() {
        val activity = openPhoto(grey)
        var tune = openAdjust(activity)
        changes(activity) { slide(tune, 3, 60) }
        click(tune.okButton)
        val kept = shown(activity)
        tune = openAdjust(activity)
        changes(activity) { slide(tune, 3, -60) }
        click(tune.cancelButton)
        val dialog = ShadowDialog.getLatestDialog() as CancelOperateDialog
        changes(activity) { dialog.findViewById<View>(R.id.editor_cancel_discard).performClick() }
        EditorTestHost.waitFor { shown(activity) == kept }
        EditorTestHost.savesAsShown(activity)
    }

    /** Opens the curves panel and drags the middle of its RGB curve up: the grey brightens. */
    private fun raiseCurve(activity: PhotoEditorActivity): CurveEditorFragment {
        EditorTestHost.tapTool(activity, 16)
        val curves = panel<CurveEditorFragment>(activity)
        val view = activity.curvesView
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        changes(activity) { touch(view, w / 2 to h / 2, w / 2 to h / 2 - h / 8, w / 2 to h / 2 - h / 5, w / 2 to h / 2 - h / 5) }
        return curves
    }

    @Test
    fun raisingTheCurveBrightensOkKeepsItUndoAndCancelRestore() {
        val activity = openPhoto(grey)
        val steps = activity.editHistory.historyList.size
        var curves = raiseCurve(activity)
        assertTrue(Color.red(shown(activity)) > 140)
        click(curves.okButton)
        assertEquals(steps + 1, activity.editHistory.historyList.size)
        assertTrue(Color.red(shown(activity)) > 140)

        assertEquals(View.VISIBLE, activity.undoButton.visibility)
        changes(activity) { undo(activity) }
        EditorTestHost.waitFor { shown(activity) == grey }

        curves = raiseCurve(activity)
        changes(activity) { curves.cancelButton.performClick() }
        EditorTestHost.waitFor { shown(activity) == grey }
        redo(activity)
        assertTrue(Color.red(shown(activity)) > 140)
        EditorTestHost.savesAsShown(activity)
    }

    /** The curves panel is wider than tall: a point dragged to where the panel draws an output level sets that level, and the save keeps it. */
    @Test
    fun aCurvePointDraggedToAHeightGivesTheSavedPhotoThatLevel() {
        val activity = openPhoto(grey)
        EditorTestHost.tapTool(activity, 16)
        val curves = panel<CurveEditorFragment>(activity)
        val view = activity.curvesView
        // where the panel draws the curve's point for the grey's input level at output 60
        val level = 60
        val at = floatArrayOf(Color.red(grey) / 255f * view.width, (1 - level / 255f) * view.height)
        view.controller!!.transform.mapPoints(at)
        changes(activity) { touch(view, at[0] to at[1], at[0] to at[1], at[0] to at[1]) }
        click(curves.okButton)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val saved = EditorTestHost.saved(activity)
        val kept = saved.getPixel(saved.width / 4, saved.height / 2)
        assertTrue("saved ${Integer.toHexString(kept)}, dragged to level $level", EditorTestHost.near(kept, Color.rgb(level, level, level), 6))
    }

    @Test
    fun pickingAPointOfAColourCastMakesItGreyOkKeepsItCancelRestores() {
        val cast = Color.rgb(170, 130, 100)
        val activity = openPhoto(cast, grey)
        val steps = activity.editHistory.historyList.size
        EditorTestHost.tapTool(activity, 18)
        var balance = panel<WhiteBalanceFragment>(activity)
        val view = activity.editorView
        // the left half's middle, in the view's frame
        val x = view.width / 4f
        val y = view.height / 2f
        changes(activity) { touch(view, x to y, x to y) }
        val picked = shown(activity)
        assertTrue(chroma(picked) < 8)
        click(balance.okButton)
        assertEquals(steps + 1, activity.editHistory.historyList.size)
        assertEquals(picked, shown(activity))

        assertEquals(View.VISIBLE, activity.undoButton.visibility)
        changes(activity) { undo(activity) }
        EditorTestHost.waitFor { shown(activity) == cast }

        EditorTestHost.tapTool(activity, 18)
        balance = panel(activity)
        changes(activity) { touch(view, x to y, x to y) }
        changes(activity) { balance.cancelButton.performClick() }
        EditorTestHost.waitFor { shown(activity) == cast }
        redo(activity)
        assertEquals(picked, shown(activity))
        EditorTestHost.savesAsShown(activity)
    }

    /** Curves kept once and opened again: the delete button's straight curve is a new step, and undo brings back the kept curve. */
    @Test
    fun aKeptCurveDeletedOnReopeningIsANewStepAndUndoBringsItBack() {
        val activity = openPhoto(grey)
        val steps = activity.editHistory.historyList.size
        var curves = raiseCurve(activity)
        click(curves.okButton)
        assertEquals(steps + 1, activity.editHistory.historyList.size)
        assertTrue(Color.red(shown(activity)) > 140)

        // opened again on the kept curve: delete straightens the RGB curve, OK keeps that as a new step
        EditorTestHost.tapTool(activity, 16)
        curves = panel(activity)
        changes(activity) { click(curves.deleteButton) }
        EditorTestHost.waitFor { shown(activity) == grey }
        click(curves.okButton)
        assertEquals(steps + 2, activity.editHistory.historyList.size)

        // undo goes back to the first kept curve, as it was kept
        changes(activity) { undo(activity) }
        assertTrue(Color.red(shown(activity)) > 140)
    }
}

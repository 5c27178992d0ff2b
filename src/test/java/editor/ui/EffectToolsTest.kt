package editor.ui

import android.graphics.Color
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.changes
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.luma
import com.fenvaro.lib.photos.editor.EditorTestHost.openPhoto
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.EditorTestHost.shown
import com.fenvaro.lib.photos.editor.EditorTestHost.slide
import com.fenvaro.lib.photos.editor.EditorTestHost.tapRow
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The filters, vignette, blur, smoothing, rosy/whiten and mosaic panels, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectToolsTest {
    @After
    fun tearDown() = EditorTestHost.tearDown()

    private val grey = Color.rgb(120, 120, 120)

    @Test
    fun aFilterPresetChangesThePictureItsBarSetsTheStrengthCancelRestoresOkKeepsIt() {
        val photo = Color.rgb(200, 150, 90)
        val activity = openPhoto(photo)
        val steps = activity.editHistory.historyList.size
        EditorTestHost.tapTool(activity, 17)
        var fx = panel<FxFragment>(activity)
        tapRow(fx.coverRecycler, 1)
        changes(activity) { tapRow(fx.filterRecycler, 2) }
        changes(activity) { fx.cancelButton.performClick() }
        EditorTestHost.waitFor { shown(activity) == photo }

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
        click(fx.okButton)
        assertEquals(steps + 1, activity.editHistory.historyList.size)
        assertEquals(weak, shown(activity))

        // reopened, another preset, Cancel: the kept filter again
        EditorTestHost.tapTool(activity, 17)
        fx = panel(activity)
        tapRow(fx.coverRecycler, 1)
        changes(activity) { tapRow(fx.filterRecycler, 4) }
        changes(activity) { fx.cancelButton.performClick() }
        EditorTestHost.waitFor { shown(activity) == weak }
        EditorTestHost.savesAsShown(activity)
    }

    @Test
    fun aPresetPickedAfterTheArtCategoryWasOpenedIsAtFullStrength() {
        val photo = Color.rgb(200, 150, 90)
        val activity = openPhoto(photo)
        EditorTestHost.tapTool(activity, 17)
        val fx = panel<FxFragment>(activity)
        tapRow(fx.coverRecycler, 1)
        changes(activity) { tapRow(fx.filterRecycler, 2) }
        val full = shown(activity)
        // the art category opens at half strength; the user goes back to the first one
        click(fx.detailBack)
        val art = activity.getString(R.string.filter_origin_art)
        tapRow(fx.coverRecycler, fx.categories.indexOfFirst { activity.getString(it.lineIndex) == art })
        click(fx.detailBack)
        tapRow(fx.coverRecycler, 1)
        changes(activity) { tapRow(fx.filterRecycler, 3) }
        changes(activity) { tapRow(fx.filterRecycler, 2) }
        assertEquals(full, shown(activity))
        click(fx.okButton)
        EditorTestHost.savesAsShown(activity)
    }

    @Test
    fun vignetteDarkensTheCorners() {
        val activity = openPhoto(grey)
        EditorTestHost.tapTool(activity, 20)
        val vignette = panel<VignetteFragment>(activity)
        slide(vignette.vignetteStrengthSeekBar, vignette, 50)
        changes(activity, 0 to 0) { slide(vignette.vignetteSeekBar, vignette, 25) }
        click(vignette.editor_vignetteOk)
        val centre = luma(shown(activity, 200, 150))
        assertTrue(luma(shown(activity, 0, 0)) < centre - 60 && luma(shown(activity, 399, 299)) < centre - 60)
        val kept = shown(activity, 60, 150)

        // reopened, its bars read as kept; a move, then Cancel: the kept vignette again
        EditorTestHost.tapTool(activity, 20)
        val again = panel<VignetteFragment>(activity)
        assertEquals(listOf(50, 25), listOf(again.vignetteStrengthSeekBar.progress, again.vignetteSeekBar.progress))
        changes(activity, 60 to 150) { slide(again.vignetteSeekBar, again, 5) }
        changes(activity, 60 to 150) { click(again.editor_vignetteCancel) }
        EditorTestHost.waitFor { shown(activity, 60, 150) == kept }
        EditorTestHost.savesAsShown(activity, 0 to 0, 200 to 150, 399 to 299, 60 to 150)
    }

    @Test
    fun roundBlurBlendsTheEdgeAwayFromTheFocusPointTheUserTouches() {
        val activity = openPhoto(Color.BLACK, Color.WHITE)
        changes(activity, 198 to 20) { EditorTestHost.tapTool(activity, 21) }
        val focus = panel<FocusEditorFragment>(activity)
        // the focus starts in the middle: the edge is sharp there (once the panel's render lands), blended at the top
        EditorTestHost.waitFor { shown(activity, 198, 150) == Color.BLACK }
        assertTrue(luma(shown(activity, 198, 20)) in 60..700)
        val view = activity.editorView
        changes(activity, 198 to 20, 198 to 150) { touch(view, view.width / 2f to 10f, view.width / 2f to 10f) }
        // the strength bar blurs the edge further
        val half = shown(activity, 190, 150)
        changes(activity, 190 to 150) { slide(focus.strengthSeekBar, focus, 100) }
        assertTrue(luma(shown(activity, 190, 150)) > luma(half))
        click(focus.okButton)
        assertEquals(Color.BLACK, shown(activity, 198, 20))
        assertTrue((196..203).all { luma(shown(activity, it, 150)) in 60..700 })
        assertEquals(Color.WHITE, shown(activity, 380, 150))
        EditorTestHost.savesAsShown(activity, 198 to 20, 198 to 150, 201 to 150, 380 to 150)
    }

    @Test
    fun rectBlurBlursThePictureAsItsBarSays() {
        val activity = openPhoto(Color.BLACK, Color.WHITE)
        EditorTestHost.tapTool(activity, 21)
        val focus = panel<FocusEditorFragment>(activity)
        EditorTestHost.waitFor { shown(activity, 198, 150) == Color.BLACK }
        changes(activity, 198 to 20, 198 to 150) { click(focus.rectView) }
        val half = shown(activity, 195, 20)
        changes(activity, 195 to 20) { slide(focus.strengthSeekBar, focus, 100) }
        assertTrue(luma(shown(activity, 195, 20)) > luma(half))
        click(focus.okButton)
        // the whole edge is blurred, the halves away from it stay
        assertTrue(listOf(10, 150, 290).all { luma(shown(activity, 198, it)) in 60..700 })
        assertEquals(Color.BLACK, shown(activity, 20, 150))
        EditorTestHost.savesAsShown(activity, 195 to 20, 198 to 150, 201 to 290, 20 to 150)
    }

    @Test
    fun smoothingEvensOutTheSkinAndKeepsItsFlatParts() {
        val light = Color.rgb(200, 150, 120)
        val dark = Color.rgb(180, 135, 108)
        val activity = openPhoto(light, dark)
        // the panel opens with its default smoothing: wait for it, so the bar's change is what is kept
        changes(activity, 198 to 150, 201 to 150) { EditorTestHost.tapTool(activity, 22) }
        val smooth = panel<SkinSmoothFragment>(activity)
        changes(activity, 198 to 150, 201 to 150) { slide(smooth.whiteSeekBar, SmoothSeekListener(smooth), 100) }
        click(smooth.okButton)
        // the step between the two tones is about half what it was
        assertTrue(luma(shown(activity, 198)) - luma(shown(activity, 201)) < (luma(light) - luma(dark)) / 2)
        assertEquals(light, shown(activity, 20))
        assertEquals(dark, shown(activity, 380))
        EditorTestHost.savesAsShown(activity, 198 to 150, 201 to 150, 20 to 150, 380 to 150)
    }

    private fun openRosy(activity: PhotoEditorActivity): RosyWhitenFragment {
        EditorTestHost.tapTool(activity, 23)
        return panel(activity)
    }

    @Test
    fun whitenBrightensRosyReddensAndTheKeptBarsOpenAsKept() {
        val skin = Color.rgb(200, 150, 120)
        val activity = openPhoto(skin)
        var rosy = openRosy(activity)
        changes(activity) { slide(rosy.whitenSeekBar, rosy, 50) }
        click(rosy.okButton)
        val white = shown(activity)
        assertTrue(luma(white) > luma(skin) + 20)
        // opened and cancelled, then opened and kept as it was: the rosy bar, never moved, opens at 0
        click(openRosy(activity).cancelButton)
        click(openRosy(activity).okButton)
        rosy = openRosy(activity)
        assertEquals(0, rosy.rosySeekBar.progress)
        assertEquals(white, shown(activity))
        changes(activity) { rosy.rosySeekBar.setProgress(100) }
        click(rosy.okButton)
        val rosier = shown(activity)
        assertTrue(Color.red(rosier) >= Color.red(white) && Color.green(rosier) < Color.green(white))
        // a move, then Cancel: the kept values again
        rosy = openRosy(activity)
        changes(activity) { slide(rosy.whitenSeekBar, rosy, 90) }
        changes(activity) { click(rosy.cancelButton) }
        EditorTestHost.waitFor { shown(activity) == rosier }
        EditorTestHost.savesAsShown(activity)
    }

    @Test
    fun aMosaicStrokeMakesBlocksOfOneColourAlongIt() {
        val activity = openPhoto(Color.BLACK, Color.WHITE)
        EditorTestHost.tapTool(activity, 36)
        val mosaic = panel<MosaicFragment>(activity)
        val view = activity.editorView
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        touch(view, w / 4 to h / 2, w / 2 to h / 2, 3 * w / 4 to h / 2, 3 * w / 4 to h / 2)
        // the view still shows the picture after the stroke
        val drawn = screen(activity)
        assertEquals(Color.WHITE, drawn.getPixel(3 * view.width / 4, view.height / 4))
        changes(activity, 198 to 150, 201 to 150) { click(mosaic.requireView().findViewById(R.id.editor_mosaic_ok)) }
        // the block across the edge is one grey; away from the stroke the edge stays sharp
        val block = (195..207).map { shown(activity, it, 150) }.toSet()
        assertEquals(1, block.size)
        assertTrue(luma(block.first()) in 60..700)
        assertEquals(Color.BLACK, shown(activity, 198, 10))
    }

    /**
     * Opens a light | dark photo of [width] x [height] and the smoothing panel in hand mode (each
     * step waits for the [edge] pixels to change), then paints one stroke from a quarter to 0.65 of
     * the view's width, across the edge, at [y] of its height.
     */
    private fun handStroke(width: Int, height: Int, y: Float, vararg edge: Pair<Int, Int>): Pair<PhotoEditorActivity, SkinSmoothFragment> {
        val activity = openPhoto(Color.rgb(200, 150, 120), Color.rgb(180, 135, 108), width, height)
        changes(activity, *edge) { EditorTestHost.tapTool(activity, 22) }
        val smooth = panel<SkinSmoothFragment>(activity)
        // hand mode: the picture goes back to unsmoothed until the user paints
        changes(activity, *edge) { click(smooth.manualImage) }
        val view = activity.editorView
        val w = view.width.toFloat()
        val row = y * view.height
        touch(view, w / 4 to row, w / 2 to row, 0.65f * w to row, 0.65f * w to row)
        return activity to smooth
    }

    @Test
    fun aHandSmoothingStrokeOnAWidePhotoSmoothsTheEdgeWhereItWasPainted() {
        // 400 x 300, the edge at x 200; the stroke along the picture's row 250, from x 100 to 260
        val (activity, smooth) = handStroke(400, 300, 5 / 6f, 198 to 150, 201 to 150)
        changes(activity, 198 to 250, 201 to 250, 198 to 188, 201 to 188) { click(smooth.okButton) }
        fun step(row: Int) = luma(shown(activity, 198, row)) - luma(shown(activity, 201, row))
        // the edge is evened out under the stroke; at row 188, where the stroke scaled by 4/3 and 3/4 would lie, it stays as at the top
        assertTrue(step(250) < step(40))
        assertEquals(step(40), step(188))
        EditorTestHost.savesAsShown(activity, 198 to 250, 201 to 250, 198 to 188, 201 to 188)
    }

    @Test
    fun aHandSmoothingStrokeOnALargePhotoStaysWhereItWasPaintedWhenSavedAgain() {
        // 1440 x 1080: the editor shows it at 1080 x 810 (the edge at x 540), the save decodes it whole, 4/3 of that;
        // the stroke along the picture's middle row
        val (activity, smooth) = handStroke(1440, 1080, 1 / 2f, 538 to 405, 541 to 405)
        changes(activity, 538 to 405, 541 to 405) { click(smooth.okButton) }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the save takes one tap in 500 ms
        EditorTestHost.saved(activity)
        // back to the editor from the save screen, and saved again
        click(activity.saveFragment.editButton)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val file = EditorTestHost.saved(activity)
        fun step(row: Int) = luma(file.getPixel(file.width / 2 - 3, row)) - luma(file.getPixel(file.width / 2 + 2, row))
        // the edge is evened out on the middle row, where it was painted; two thirds down, where the
        // stroke scaled twice would lie, it stays as at the top
        assertTrue(step(file.height / 2) < step(20))
        assertEquals(step(20), step(2 * file.height / 3))
    }
}

package editor.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.openPhoto
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.saved
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The crop panel (straighten, mirror, ratio presets, stretch), driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropToolTest {
    @After
    fun tearDown() = EditorTestHost.tearDown()

    private val red = Color.rgb(200, 40, 40)
    private val blue = Color.rgb(40, 40, 200)

    /** A photo of a red left half and a blue right half, larger than the editor view. */
    private fun open(width: Int = 800, height: Int = 600) = openPhoto(red, blue, width, height)

    private fun openCrop(activity: PhotoEditorActivity): CropFragment {
        EditorTestHost.tapTool(activity, 6)
        return panel(activity)
    }

    /** How much of the picture's middle row is red. */
    private fun redWidth(picture: Bitmap) = (0 until picture.width).count { picture.getPixel(it, picture.height / 2) == red }

    /** Undo or redo, a moment after the last step, once the editor has taken it (the history takes one step at a time). */
    private fun history(activity: PhotoEditorActivity, button: View) {
        // the editor lets the next step in 10 ms after the last one's picture came
        EditorTestHost.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); !activity.historyBusy }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        shadowOf(Looper.getMainLooper()).idle()
        button.performClick()
    }

    /** Drags a slider from its middle to the given fraction of its width. */
    private fun slide(view: View, to: Float) {
        val y = view.height / 2f
        touch(view, view.width / 2f to y, view.width * to to y, view.width * to to y)
    }

    /** Opens the crop panel, moves the straighten slider and takes the turn with OK. */
    private fun straighten(activity: PhotoEditorActivity) {
        val before = activity.bitmapTask.sourceBitmap
        val crop = openCrop(activity)
        click(crop.straightRadio)
        slide(crop.seekBar, 0.8f)
        click(crop.okButton)
        EditorTestHost.waitFor { activity.bitmapTask.sourceBitmap !== before }
    }

    /** The picture covers the view: no corner is left empty. */
    private fun covered(picture: Bitmap) = listOf(3 to 3, picture.width - 4 to 3, 3 to picture.height - 4, picture.width - 4 to picture.height - 4)
        .all { (x, y) -> Color.alpha(picture.getPixel(x, y)) == 255 }

    @Test
    fun straightenOkTurnsThePictureUndoStepsBack() {
        val activity = open()
        straighten(activity)
        // the turned picture is cut to the largest upright rect inside it, where the edge between
        // the halves leans: the middle column is red at one end, blue at the other
        var shown = activity.bitmapTask.sourceBitmap
        assertTrue(shown.width < 800)
        assertNotEquals(shown.getPixel(shown.width / 2, 5), shown.getPixel(shown.width / 2, shown.height - 5))
        assertTrue(activity.supportFragmentManager.fragments.none { it is CropFragment })

        history(activity, activity.undoButton)
        EditorTestHost.waitFor { activity.bitmapTask.sourceBitmap.width == 800 }
        shown = activity.bitmapTask.sourceBitmap
        assertEquals(shown.getPixel(400, 5), shown.getPixel(400, 595))
        // the panel opens anew after an OK and turns the picture again
        straighten(activity)
    }

    @Test
    fun mirrorSwapsTheHalvesCancelRestores() {
        val activity = open()
        val crop = openCrop(activity)
        click(crop.mirrorVRadio)
        var shown = screen(activity)
        assertEquals(blue, shown.getPixel(shown.width / 4, shown.height / 2))
        assertEquals(red, shown.getPixel(shown.width * 3 / 4, shown.height / 2))
        click(crop.cancelButton)
        shown = screen(activity)
        assertEquals(red, shown.getPixel(shown.width / 4, shown.height / 2))
        assertEquals(blue, shown.getPixel(shown.width * 3 / 4, shown.height / 2))
    }

    @Test
    fun theOneToOnePresetShowsAndSavesTheMiddleSquare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // an upright photo: the view is narrower than the room it is given
        val activity = open(600, 800)
        val crop = openCrop(activity)
        click(crop.presetRadio)
        crop.ratioRecycler.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.editor_ratio_icon).performClick()
        click(crop.okButton)
        // square but for the rounding of the view's width to whole pixels
        EditorTestHost.waitFor { Math.abs(activity.editorView.width - activity.editorView.height) <= 1 }
        // the square of the photo's middle: half red, half blue
        val shown = screen(activity)
        assertTrue(covered(shown))
        assertEquals(shown.width / 2f, redWidth(shown).toFloat(), 3f)
        // undo gives back the whole photo, redo the square
        val cropped = activity.bitmapTask.sourceBitmap
        history(activity, activity.undoButton)
        EditorTestHost.waitFor { activity.bitmapTask.sourceBitmap !== cropped && activity.editorView.height - activity.editorView.width > 50 }
        history(activity, activity.redoButton)
        EditorTestHost.waitFor { Math.abs(activity.editorView.width - activity.editorView.height) <= 1 }
        assertEquals(shown.width / 2f, redWidth(screen(activity)).toFloat(), 3f)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val picture = saved(activity)
        assertEquals(1f, picture.width.toFloat() / picture.height, 0.01f)
        assertTrue(covered(picture))
        assertEquals(picture.width / 2f, redWidth(picture).toFloat(), 3f)
    }

    @Test
    fun stretchReshapesThePicture() {
        val activity = open()
        val crop = openCrop(activity)
        val before = redWidth(screen(activity))
        click(crop.stretchRadio)
        slide(crop.xStretchProgress, 1f)
        assertTrue(Math.abs(redWidth(screen(activity)) - before) > 10)
    }
}

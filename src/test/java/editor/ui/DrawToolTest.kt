/*
 * Drives the draw panel on a plain grey photo and checks the strokes by reading pixels from the
 * screen and from the saved picture. openDraw opens the panel; stroke moves a finger across the
 * editor view between fractions of its size, a second after the last step on the fake clock.
 * Colours are compared with near, a sum of channel differences, because stroke pixels can blend;
 * thickness counts the matching pixels in a 61 pixel stretch of the middle column. The tests cover
 * colour, size, a magic brush, the eraser with undo and redo, OK, and the save.
 */
package editor.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.openPhoto
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.saved
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.EditorTestHost.tapRow
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The draw panel, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawToolTest {
    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * The photo's colour: pixels no stroke reaches read exactly this value.
     */
    private val grey = Color.rgb(120, 120, 120)
    private val blue = Color.parseColor("#2196F3")

    /**
     * Returns the activity with the panel, which the tests need for its buttons and lists.
     */
    private fun openDraw(): Pair<PhotoEditorActivity, EditorPanel> {
        val activity = openPhoto(grey)
        EditorTestHost.tapTool(activity, 7)
        val panel = panel<EditorPanel>(activity)
        assertTrue(panel.isVisible)
        return activity to panel
    }

    /** The pixel at the given fractions of the picture's width and height. */
    private fun Bitmap.at(x: Float, y: Float) = getPixel((width * x).toInt(), (height * y).toInt())

    /** A finger's stroke on the editor view in 10 moves, between fractions of its size. */
    private fun stroke(activity: PhotoEditorActivity, x0: Float, y0: Float, x1: Float, y1: Float) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val w = activity.editorView.width
        val h = activity.editorView.height
        // Array(11) gives the points at i/10 of the way for i from 0 to 10, e.g. x 100, 120, … 300
        // for 0.25 to 0.75 of a 400 px width; step = 20 goes to touch as the spacing of the moves.
        touch(activity.editorView, *Array(11) { i -> w * (x0 + (x1 - x0) * i / 10) to h * (y0 + (y1 - y0) * i / 10) }, step = 20)
    }

    /**
     * Adds the absolute red, green and blue differences and ignores alpha; e.g. grey against
     * rgb(130, 125, 120) gives 10 + 5 + 0 = 15, under the default 30.
     */
    private fun near(a: Int, b: Int, by: Int = 30) =
        Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < by

    /** How many pixels of the middle column around row y are near colour. */
    private fun thickness(shot: Bitmap, y: Int, colour: Int) = (y - 30..y + 30).count { near(shot.getPixel(shot.width / 2, it), colour) }

    @Test
    fun theStrokeTakesTheChosenColourAndSizeAndAMagicBrushStampsItsPictures() {
        val (activity, panel) = openDraw()
        panel.sizeButton.performClick()
        tapRow(panel.view!!.findViewById(R.id.editor_brush_color_list), 10)
        stroke(activity, 0.25f, 0.25f, 0.75f, 0.25f)
        var shot = screen(activity)
        assertTrue(near(shot.at(0.5f, 0.25f), blue))
        // A tenth of the height below the stroke the photo is untouched, so the colour is checked
        // exactly.
        assertEquals(grey, shot.at(0.5f, 0.4f))
        // The first stroke's thickness in blue pixels, kept to compare with the larger size.
        val thin = thickness(shot, shot.height / 4, blue)

        panel.sizeBar.progress = 30
        // A progress set in code doesn't end a touch, so the bar's listener is given
        // onStopTrackingTouch through the shadow.
        shadowOf(panel.sizeBar).onSeekBarChangeListener.onStopTrackingTouch(panel.sizeBar)
        stroke(activity, 0.25f, 0.5f, 0.75f, 0.5f)
        // The earlier screenshot's height is reused: the view keeps its size, so half of it is the
        // second stroke's row.
        assertTrue(thickness(screen(activity), shot.height / 2, blue) > 2 * thin)

        // a magic brush of pictures: its stroke shows the pictures' colours, not the brush's
        tapRow(panel.view!!.findViewById(R.id.editor_brush_magic_list), 5)
        stroke(activity, 0.25f, 0.7f, 0.75f, 0.7f)
        shot = screen(activity)
        // The band is the middle half of the width, from seven tenths of the height down to the
        // bottom, e.g. x 100 to 299 and y 420 to 599 in a 400 by 600 picture.
        val band = (shot.width / 4 until shot.width * 3 / 4).flatMap { x -> (shot.height * 7 / 10 until shot.height).map { shot.getPixel(x, it) } }
        assertTrue(band.any { near(it, Color.rgb(0x75, 0xF2, 0x48)) } && band.any { near(it, Color.rgb(0x90, 0x48, 0xF2)) })
        assertFalse(band.any { near(it, blue) })
    }

    @Test
    fun theEraserTakesPartOfAStrokeUndoRedoStepItAndOkKeepsIt() {
        val (activity, panel) = openDraw()
        stroke(activity, 0.25f, 0.5f, 0.75f, 0.5f)
        // No colour was picked here, and the stroke comes out red.
        assertTrue(near(screen(activity).at(0.5f, 0.5f), Color.RED))

        panel.eraserButton.performClick()
        stroke(activity, 0.5f, 0.3f, 0.5f, 0.7f)
        var shot = screen(activity)
        // the eraser's soft edge leaves a trace of the stroke
        assertTrue(near(shot.at(0.5f, 0.5f), grey, 120))
        // At three tenths of the width the eraser's vertical stroke doesn't reach, so the red
        // stays.
        assertTrue(near(shot.at(0.3f, 0.5f), Color.RED))

        panel.undoButton.performClick()
        // Undo gives back the erased middle, and redo below erases it again.
        assertTrue(near(screen(activity).at(0.5f, 0.5f), Color.RED))
        panel.redoButton.performClick()
        assertTrue(near(screen(activity).at(0.5f, 0.5f), grey, 120))

        click(panel.okButton)
        // OK closes the panel, and the strokes stay on the picture afterwards.
        assertTrue(activity.supportFragmentManager.fragments.none { it is EditorPanel })
        shot = screen(activity)
        assertTrue(near(shot.at(0.5f, 0.5f), grey, 120))
        assertTrue(near(shot.at(0.3f, 0.5f), Color.RED))
    }

    @Test
    fun theSavedPictureHoldsTheStrokes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val (activity, panel) = openDraw()
        stroke(activity, 0.25f, 0.5f, 0.75f, 0.5f)
        assertTrue(near(screen(activity).at(0.5f, 0.5f), Color.RED))
        click(panel.okButton)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val picture = saved(activity)
        assertTrue(near(picture.at(0.5f, 0.5f), Color.RED))
        // A quarter of the height lies above the stroke, and the saved pixel there is the photo's
        // exact grey.
        assertEquals(grey, picture.at(0.5f, 0.25f))
    }
}

/*
 * Drives the text tool on a single grey photo: each test adds a text through addText, then checks
 * its colours, size, position and the saved picture by locating exact-coloured pixels in screen
 * captures with box and count. Panel seek bars are driven by setting their progress and then
 * calling the panel's onProgressChanged with fromUser true, as a user's slide would report it.
 * drag builds a sequence of touch points on the editor view to move the text.
 */
package editor.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import app.editor.layer.TextLayer
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.openPhoto
import com.fenvaro.lib.photos.editor.EditorTestHost.saved
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.EditorTestHost.tapRow
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The text tool, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextToolTest {
    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * A mid grey unlike the white, red, blue and yellow the tests search for, so exact-colour
     * searches find only the text.
     */
    private val grey = Color.rgb(120, 120, 120)

    /** The box of the pixels of the colour. */
    private fun box(bitmap: Bitmap, color: Int): Rect {
        // Starts inverted, left and top at the size and right and bottom at -1, and grows through
        // Rect.union over every exact match; with no match it stays inverted and its width is
        // negative.
        val box = Rect(bitmap.width, bitmap.height, -1, -1)
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) if (bitmap.getPixel(x, y) == color) box.union(x, y)
        return box
    }

    /**
     * Scans every pixel rather than a sample, so the result is an exact pixel count.
     */
    private fun count(bitmap: Bitmap, color: Int) =
        (0 until bitmap.width).sumOf { x -> (0 until bitmap.height).count { y -> bitmap.getPixel(x, y) == color } }

    /** Taps the text tool, types into the field the keyboard opened for and confirms with its OK. */
    private fun addText(activity: PhotoEditorActivity, text: String): TextEditorFragment {
        // The text is set on the activity's field directly and the keyboard's OK confirms it; the
        // returned panel is the fragment the activity holds after that.
        EditorTestHost.tapTool(activity, 8)
        activity.editText.setText(text)
        click(activity.keyboardOkButton)
        return activity.textEditFragment
    }

    /** Taps the palette's swatch on the colour tab. */
    private fun swatch(panel: TextEditorFragment, tab: Int, position: Int) {
        // Idling lets the tab's selection handling run before the palette's row is tapped.
        panel.colorTabLayout.getTabAt(tab)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        tapRow(panel.colorRecycler, position)
    }

    @Test
    fun typedTextIsDrawnAndThePanelColoursOutlinesAndBacksIt() {
        val activity = openPhoto(grey)
        val panel = addText(activity, "HELLO")
        EditorTestHost.showsNoIds(panel.requireView())
        val layer = activity.currentItem.current as TextLayer
        assertEquals("HELLO", layer.currentElement.text.toString())
        // white letters inside the text's box, within the guide that outlines it
        val frame = layer.currentElement.frameRect
        // Cuts the capture to the frame inset 3 px on each side, leaving out the guide on its
        // edge; a frame 6 px wide or less would make createBitmap throw.
        val letters = screen(activity).let { Bitmap.createBitmap(it, frame.left.toInt() + 3, frame.top.toInt() + 3, frame.width().toInt() - 6, frame.height().toInt() - 6) }
        assertTrue(count(letters, Color.WHITE) > 30)

        panel.colorRadio.performClick()
        swatch(panel, 0, 3) // text: red
        assertTrue(count(screen(activity), Color.parseColor("#F44336")) > 30)
        swatch(panel, 1, 10) // stroke: blue, 6 wide
        // Setting progress, then reporting it with fromUser true, drives the panel as a user's
        // slide would.
        panel.colorSeek.progress = 6
        panel.onProgressChanged(panel.colorSeek, 6, true)
        assertTrue(count(screen(activity), Color.parseColor("#2196F3")) > 30)
        swatch(panel, 3, 6) // background: yellow behind the text
        val yellow = box(screen(activity), Color.parseColor("#FFEB3B"))
        // The yellow must span within 4 px of the frame's width and height, so the background
        // fills the whole box.
        assertTrue(yellow.width() > frame.width() - 4 && yellow.height() > frame.height() - 4)
    }

    @Test
    fun aLargerTextSizeGrowsTheTextsBoxWithIt() {
        val activity = openPhoto(grey)
        val panel = addText(activity, "HELLO")
        val element = (activity.currentItem.current as TextLayer).currentElement
        val before = element.frameRect.width()
        click(panel.spacingRadio)
        // Under the spacing radio, progress 80 on this bar must grow the box to over 1.5 times its
        // width.
        panel.transparencySeek.progress = 80
        panel.onProgressChanged(panel.transparencySeek, 80, true)
        shadowOf(Looper.getMainLooper()).idle()
        // the letters grow, and the box that holds them (its guide drawn on its edge) grows as much
        val letters = box(screen(activity), Color.WHITE)
        assertTrue(element.frameRect.width() > before * 1.5f)
        // The white letters' box must match the frame's width within 2 px.
        assertEquals(element.frameRect.width(), letters.width().toFloat(), 2f)
    }

    private fun drag(activity: PhotoEditorActivity, fromX: Float, fromY: Float, dx: Float, dy: Float) {
        // Builds steps + 2 = 8 points with fractions 0, 1/6 … 1 for i from 0 to 6 and 1 again for
        // i 7, so the end point repeats before the touch lifts; step = 30 is passed on to touch.
        val steps = 6
        touch(activity.editorView, *Array(steps + 2) { i ->
            val k = minOf(i, steps) / steps.toFloat()
            fromX + dx * k to fromY + dy * k
        }, step = 30)
    }

    @Test
    fun draggingTheTextMovesIt() {
        val activity = openPhoto(grey)
        addText(activity, "HELLO")
        val before = box(screen(activity), Color.WHITE)
        // Dragging from the white box's centre by (60, 40) must move its left and top by the same
        // amounts within 2 px.
        drag(activity, before.exactCenterX(), before.exactCenterY(), 60f, 40f)
        val after = box(screen(activity), Color.WHITE)
        assertEquals(before.left + 60f, after.left.toFloat(), 2f)
        assertEquals(before.top + 40f, after.top.toFloat(), 2f)
    }

    @Test
    fun theSavedPictureHoldsTheText() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = openPhoto(grey)
        val panel = addText(activity, "HELLO")
        panel.colorRadio.performClick()
        swatch(panel, 0, 3) // red
        val red = Color.parseColor("#F44336")
        val view = activity.editorView
        val placed = box(screen(activity), red)
        // Moves the red text a quarter of the view up and left from its placed centre before
        // confirming.
        drag(activity, placed.exactCenterX(), placed.exactCenterY(), -view.width / 4f, -view.height / 4f)
        click(panel.confirmButton)
        // where the text stands on the picture, as a part of its width and height
        val shownBox = box(screen(activity), red)
        // Fractions of the view let the screen and the saved picture be compared whatever their
        // sizes; the centres must agree within 0.02.
        val shownX = shownBox.exactCenterX() / view.width
        val shownY = shownBox.exactCenterY() / view.height

        val picture = saved(activity)
        val saved = box(picture, red)
        assertEquals(shownX, saved.exactCenterX() / picture.width, 0.02f)
        assertEquals(shownY, saved.exactCenterY() / picture.height, 0.02f)
    }
}

package editor.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.editor.layer.TextLayer
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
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

    private val grey = Color.rgb(120, 120, 120)

    private fun open(): PhotoEditorActivity {
        val activity = EditorTestHost.open(EditorTestHost.photo(grey))
        EditorTestHost.waitFor { activity.bitmapTask?.sourceBitmap != null }
        return activity
    }

    /** The editor view as it is drawn. */
    private fun shown(activity: PhotoEditorActivity): Bitmap {
        val view = activity.editorView
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    /** The box of the pixels of the colour. */
    private fun box(bitmap: Bitmap, color: Int): Rect {
        val box = Rect(bitmap.width, bitmap.height, -1, -1)
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) if (bitmap.getPixel(x, y) == color) box.union(x, y)
        return box
    }

    private fun count(bitmap: Bitmap, color: Int) =
        (0 until bitmap.width).sumOf { x -> (0 until bitmap.height).count { y -> bitmap.getPixel(x, y) == color } }

    /** Taps the text tool, types into the field the keyboard opened for and confirms with its OK. */
    private fun addText(activity: PhotoEditorActivity, text: String): TextEditorFragment {
        EditorTestHost.tapTool(activity, 8)
        activity.editText.setText(text)
        activity.keyboardOkButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.textEditFragment
    }

    /** Taps the palette's swatch on the colour tab. */
    private fun swatch(panel: TextEditorFragment, tab: Int, position: Int) {
        panel.colorTabLayout.getTabAt(tab)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        panel.colorRecycler.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        panel.colorRecycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun typedTextIsDrawnAndThePanelColoursOutlinesAndBacksIt() {
        val activity = open()
        val panel = addText(activity, "HELLO")
        val layer = activity.currentItem.current as TextLayer
        assertEquals("HELLO", layer.currentElement.text.toString())
        // white letters inside the text's box, within the guide that outlines it
        val frame = layer.currentElement.frameRect
        val letters = shown(activity).let { Bitmap.createBitmap(it, frame.left.toInt() + 3, frame.top.toInt() + 3, frame.width().toInt() - 6, frame.height().toInt() - 6) }
        assertTrue(count(letters, Color.WHITE) > 30)

        panel.colorRadio.performClick()
        swatch(panel, 0, 3) // text: red
        assertTrue(count(shown(activity), Color.parseColor("#F44336")) > 30)
        swatch(panel, 1, 10) // stroke: blue, 6 wide
        panel.colorSeek.progress = 6
        panel.onProgressChanged(panel.colorSeek, 6, true)
        assertTrue(count(shown(activity), Color.parseColor("#2196F3")) > 30)
        swatch(panel, 3, 6) // background: yellow behind the text
        val yellow = box(shown(activity), Color.parseColor("#FFEB3B"))
        assertTrue(yellow.width() > frame.width() - 4 && yellow.height() > frame.height() - 4)
    }

    private fun drag(activity: PhotoEditorActivity, fromX: Float, fromY: Float, dx: Float, dy: Float) {
        val view = activity.editorView
        val time = SystemClock.uptimeMillis()
        val steps = 6
        for (i in 0..steps + 1) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == steps + 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            val k = minOf(i, steps) / steps.toFloat()
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 30L, action, fromX + dx * k, fromY + dy * k, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun draggingTheTextMovesIt() {
        val activity = open()
        addText(activity, "HELLO")
        val before = box(shown(activity), Color.WHITE)
        drag(activity, before.exactCenterX(), before.exactCenterY(), 60f, 40f)
        val after = box(shown(activity), Color.WHITE)
        assertEquals(before.left + 60f, after.left.toFloat(), 2f)
        assertEquals(before.top + 40f, after.top.toFloat(), 2f)
    }

    @Test
    fun theSavedPictureHoldsTheText() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        val panel = addText(activity, "HELLO")
        panel.colorRadio.performClick()
        swatch(panel, 0, 3) // red
        val red = Color.parseColor("#F44336")
        val view = activity.editorView
        val placed = box(shown(activity), red)
        drag(activity, placed.exactCenterX(), placed.exactCenterY(), -view.width / 4f, -view.height / 4f)
        panel.confirmButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // where the text stands on the picture, as a part of its width and height
        val shownBox = box(shown(activity), red)
        val shownX = shownBox.exactCenterX() / view.width
        val shownY = shownBox.exactCenterY() / view.height

        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbarMenuSave, 0)
        EditorTestHost.waitFor { activity.saveFragment?.savedUri != null }
        context.contentResolver.query(activity.saveFragment.savedUri, arrayOf("_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            val picture = BitmapFactory.decodeFile(it.getString(0))
            val saved = box(picture, red)
            assertEquals(shownX, saved.exactCenterX() / picture.width, 0.02f)
            assertEquals(shownY, saved.exactCenterY() / picture.height, 0.02f)
        }
    }
}

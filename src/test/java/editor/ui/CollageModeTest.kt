/*
 * Drives the collage editor under Robolectric with native graphics. Each test opens it on three
 * photos, waits until the cells show them, then works the panels and reads pixels from a
 * screenshot or from the saved file. The pixel checks rely on the opening layout of three equal
 * columns: fractions of the view's width pick a cell, e.g. a sixth is the first cell's middle and
 * five sixths the third's. The helpers work in a fixed order: open, then operate to select the
 * first cell and click a row of the cell list, with idle after each click so posted work runs
 * before the next read.
 */
package editor.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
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

/** The collage mode (three photos, one a cell), driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollageModeTest {
    /**
     * JUnit runs this after every test, whether it passed or failed, so each test's host teardown
     * follows its open.
     */
    @After
    fun tearDown() = EditorTestHost.tearDown()

    /** Red | green | blue in three columns; the first photo is red on its left half, yellow on its right. */
    private fun open(): PhotoEditorActivity {
        // The first photo's red and yellow halves give the flip and rotate tests an edge to track;
        // the other two photos are single colours.
        val photos = arrayListOf(EditorTestHost.photo(Color.RED, Color.YELLOW), EditorTestHost.photo(Color.GREEN), EditorTestHost.photo(Color.BLUE))
        // The photos go in the order the cells show them from left to right, which is what open's
        // wait checks for.
        val activity = EditorTestHost.open(photos, "collage", false)
        // each photo is decoded on its own: wait for all three cells
        EditorTestHost.waitFor { activity.editorView.width > 0 && screen(activity).let { listOf(1, 6, 10).map { x -> it.getPixel(it.width * x / 12, it.height / 2) } == listOf(Color.RED, Color.GREEN, Color.BLUE) } }
        return activity
    }

    /**
     * Runs the tasks already queued on the paused main looper; clicks and scrolls post work there,
     * so without this a read would still see the old state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A tap is a touch whose start and end are the same point.
     */
    private fun tap(activity: PhotoEditorActivity, x: Float, y: Float) = EditorTestHost.touch(activity.editorView, x to y, x to y)

    /** Taps the first cell and the cell bar's row. */
    private fun operate(activity: PhotoEditorActivity, row: Int) {
        val view = activity.editorView
        // A sixth of the width is the middle of the first of three columns, e.g. 180 in a 1080 px
        // wide view.
        tap(activity, view.width / 6f, view.height / 2f)
        val list = activity.operateFragment.operateList
        // Scrolls first so the row's view holder exists: findViewHolderForAdapterPosition returns
        // null for rows not laid out, and the !! below would then throw.
        list.scrollToPosition(row)
        idle()
        // The click goes to the row's inner ll_adapter_operate view, not to itemView.
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<android.view.View>(R.id.ll_adapter_operate).performClick()
        idle()
    }

    /**
     * The JPEG's colours drift, so only closeness is checked.
     */
    private fun assertNear(expected: Int, actual: Int) {
        // Compares the red, green and blue bytes (shifts 16, 8 and 0), each within 11, and ignores
        // alpha; e.g. 0xFE0A00 against red 0xFF0000 differs by 1, 10 and 0 and passes.
        val near = listOf(16, 8, 0).all { Math.abs((expected shr it and 255) - (actual shr it and 255)) < 12 }
        assertTrue("${Integer.toHexString(actual)} is not near ${Integer.toHexString(expected)}", near)
    }

    /** The x where the first cell's red turns yellow in the row y. */
    private fun split(bitmap: Bitmap, y: Int) = (0 until bitmap.width / 3).first { bitmap.getPixel(it, y) == Color.YELLOW }

    @Test
    fun aLayoutLaysTheCellsOutAnew() {
        val activity = open()
        EditorTestHost.tapTool(activity, 1)
        activity.layoutFragment.layoutRecycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val shown = screen(activity)
        // three rows now: the green photo fills the middle row from side to side
        assertEquals(Color.GREEN, shown.getPixel(5, shown.height / 2))
        // Five pixels above the bottom edge, in the middle column, lies the last of the three
        // rows, which shows the third photo.
        assertEquals(Color.BLUE, shown.getPixel(shown.width / 2, shown.height - 5))
    }

    @Test
    fun theSavedPictureHoldsTheCells() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = open()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbarMenuSave, 0)
        EditorTestHost.waitFor { activity.saveFragment?.savedUri != null }
        // The _data column holds the saved file's path, which decodeFile reads; use closes the
        // cursor afterwards.
        activity.contentResolver.query(activity.saveFragment.savedUri, arrayOf("_data"), null, null, null)!!.use {
            it.moveToFirst()
            val picture = BitmapFactory.decodeFile(it.getString(0))
            val y = picture.height / 2
            // a JPEG: near the photos' colours
            assertNear(Color.RED, picture.getPixel(picture.width / 12, y))
            assertNear(Color.GREEN, picture.getPixel(picture.width / 2, y))
            assertNear(Color.BLUE, picture.getPixel(picture.width * 5 / 6, y))
        }
    }

    @Test
    fun aCellSwapsItsPhotoWithTheNextTappedCell() {
        val activity = open()
        operate(activity, 1)
        val view = activity.editorView
        // This second tap lands in the third cell's middle, so after it the first and third photos
        // have changed places.
        tap(activity, view.width * 5 / 6f, view.height / 2f)
        val shown = screen(activity)
        // Five pixels from the left edge is in the first cell, which now holds the blue photo.
        assertEquals(Color.BLUE, shown.getPixel(5, shown.height / 2))
        assertEquals(Color.RED, shown.getPixel(shown.width - 80, shown.height / 2))
    }

    /** Replace opens the picker; the picked photo fills the cell. */
    @Test
    fun aCellTakesThePickedPhoto() {
        val activity = open()
        // The magenta photo is made before the picker opens, so its uri can go straight into the
        // result.
        val magenta = EditorTestHost.photo(Color.MAGENTA)
        operate(activity, 0)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(4, picker.requestCode)
        // The picker's result carries the picked photo as a one-item list under key-select-uris.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(magenta)))
        // The new photo is decoded before it shows, so the test waits for the first cell's colour
        // instead of checking at once.
        EditorTestHost.waitFor { screen(activity).let { it.getPixel(5, it.height / 2) == Color.MAGENTA } }
        // The middle cell is still green: only the selected cell took the new photo.
        assertEquals(Color.GREEN, screen(activity).let { it.getPixel(it.width / 2, it.height / 2) })
    }

    @Test
    fun aCellZoomsOut() {
        val activity = open()
        assertEquals(Color.RED, screen(activity).getPixel(5, 3))
        operate(activity, 7)
        // the photo shrinks about the cell's middle and no longer reaches the cell's top
        assertNotEquals(Color.RED, screen(activity).getPixel(5, 3))
    }

    @Test
    fun aCellFlips() {
        val activity = open()
        val y = activity.editorView.height / 2
        // split scans only the first third of the row, the first cell, for its first yellow pixel;
        // e.g. yellow from x 90 makes the flip check read x 80 and x 100.
        val before = split(screen(activity), y)
        operate(activity, 2)
        val after = screen(activity)
        // yellow now on the left of the split, red on its right
        assertEquals(Color.YELLOW, after.getPixel(before - 10, y))
        assertEquals(Color.RED, after.getPixel(before + 10, y))
    }

    @Test
    fun aCellRotates() {
        val activity = open()
        val height = activity.editorView.height
        operate(activity, 4)
        // The split is found at a quarter and at three quarters of the height, and the assertion
        // fails when the two positions lie within 5 px of each other.
        val shown = screen(activity)
        // the split between red and yellow leans: it stands elsewhere at the top than at the bottom
        assertNotEquals(split(shown, height / 4).toFloat(), split(shown, height * 3 / 4).toFloat(), 5f)
    }

    @Test
    fun theBorderSlidersOpenTheGapsAndRoundTheCorners() {
        val activity = open()
        EditorTestHost.tapTool(activity, 3)
        val panel = activity.borderFragment
        panel.outerSeekBar.progress = 40
        // A progress set in code reaches a seek bar listener with fromUser false, so the handler
        // is called directly as a user's change.
        panel.onProgressChanged(panel.outerSeekBar, 40, true)
        idle()
        val framed = screen(activity)
        // A pixel of 0 is fully transparent: three pixels in from the left, the widened outer gap
        // shows nothing.
        assertEquals(0, framed.getPixel(3, framed.height / 2))
        // the first cell's top left corner, just inside the frame
        var corner = 0
        // The first non-transparent pixel of the middle row is the first cell's left edge; the
        // next line finds its top edge the same way down the cell's middle column.
        for (x in 0 until framed.width / 3) if (framed.getPixel(x, framed.height / 2) != 0) { corner = x; break }
        val top = (0 until framed.height).first { framed.getPixel(framed.width / 6, it) != 0 }
        assertEquals(Color.RED, framed.getPixel(corner + 1, top + 1))
        panel.filletSeekBar.progress = 50
        panel.onProgressChanged(panel.filletSeekBar, 50, true)
        idle()
        // The same pixel just inside the corner is transparent once the fillet rounds the cell's
        // corners.
        assertEquals(0, screen(activity).getPixel(corner + 1, top + 1))
    }

    @Test
    fun aRatioReshapesTheView() {
        val activity = open()
        EditorTestHost.tapTool(activity, 2)
        val before = activity.editorView.width
        (activity.ratioFragment.ratioList.findViewHolderForAdapterPosition(3) as RatioFragment.RatioViewHolder).icon.performClick()
        idle()
        val view = activity.editorView
        assertNotEquals(before, view.width)
        // The view's width over its height must match the chosen ratio to within 0.02, e.g. 810 by
        // 1080 for 0.75.
        assertEquals(view.ratio!!.ratio(), view.width * 1f / view.height, 0.02f)
    }

    @Test
    fun aBackgroundColourFillsTheFrame() {
        val activity = open()
        EditorTestHost.tapTool(activity, 3)
        // Opens the outer gap first, so the frame has room for the background to show.
        activity.borderFragment.run { outerSeekBar.progress = 40; onProgressChanged(outerSeekBar, 40, true) }
        EditorTestHost.tapTool(activity, 19)
        // single fails unless exactly one BackgroundFragment is attached.
        val panel = activity.supportFragmentManager.fragments.filterIsInstance<BackgroundFragment>().single()
        panel.colorButton.performClick()
        panel.colorRecycler.scrollToPosition(3)
        idle()
        panel.colorRecycler.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // red in the colours asset
        idle()
        val shown = screen(activity)
        // Three pixels in from the left is the frame, now filled with the picked colour, while the
        // cell's middle stays green.
        assertEquals(Color.parseColor("#F44336"), shown.getPixel(3, shown.height / 2))
        assertEquals(Color.GREEN, shown.getPixel(shown.width / 2, shown.height / 2))
    }
}

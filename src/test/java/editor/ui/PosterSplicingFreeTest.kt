/*
 * Drives the editor's splicing, poster and free modes under Robolectric with native graphics,
 * opening three solid-coloured photos and judging each result by sampling pixel colours of a
 * screen capture or of the saved picture. Each test opens a mode through open, which pumps the
 * main looper with settle until red, green and blue all appear on screen. Panels are then driven
 * through tapRow, which lays out a RecyclerView before clicking a row, and shop or picker screens
 * are answered by feeding a result back through the activity's shadow. Rows that the panels list
 * are inserted off the main thread before the editor opens.
 */
package editor.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.database.dao.DownloadDbManager
import app.database.dao.MaterialDaoImpl
import app.database.entity.BackgroundLayout
import app.database.entity.WatermarkLayout
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The splicing, poster and free modes, opened with three photos as the launcher opens them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PosterSplicingFreeTest {
    /**
     * Each test opens its own editor, and the host's teardown runs after every one of them.
     */
    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * These are getters, so each use reads the application of the running test instead of one
     * captured when the class was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * The cast exposes the insert methods the tests seed panels with, and it throws
     * ClassCastException if the manager's dao is another type.
     */
    private val dao get() = DownloadDbManager.getInstance(context).dao as MaterialDaoImpl

    /**
     * first is passed as the first photo's second colour; the default passes red twice, and the
     * flip test passes yellow.
     */
    private fun open(type: String, first: Int = Color.RED): PhotoEditorActivity {
        val activity = EditorTestHost.open(arrayListOf(EditorTestHost.photo(Color.RED, first), EditorTestHost.photo(Color.GREEN), EditorTestHost.photo(Color.BLUE)), type, false)
        settle()
        // Photos are drawn asynchronously, so this polls until the sampled screen holds each
        // photo's exact colour and later checks start from a fully drawn editor.
        EditorTestHost.waitFor { colours(screen(activity)).keys.containsAll(listOf(Color.RED, Color.GREEN, Color.BLUE)) }
        return activity
    }

    private fun settle() {
        // Twenty rounds of draining the main looper and sleeping 50 ms on both the real clock and
        // Robolectric's SystemClock give background work about a second and let its posted results
        // run; the count is fixed, so slower work needs waitFor instead.
        for (i in 0 until 20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); SystemClock.sleep(50) }
    }

    /** How many sampled pixels of the picture are of each colour. */
    private fun colours(picture: Bitmap): Map<Int, Int> {
        val counts = mutableMapOf<Int, Int>()
        // Samples every fourth pixel each way, so a 400x400 picture gives 100x100 = 10,000
        // samples; keys are exact ARGB values, and merge starts a new key at 1 or adds 1 to it.
        for (x in 0 until picture.width step 4) for (y in 0 until picture.height step 4) counts.merge(picture.getPixel(x, y), 1, Int::plus)
        return counts
    }

    /** The picture holds each photo's colour (a saved JPEG's within a few steps). */
    private fun showsThePhotos(picture: Bitmap) {
        val counts = colours(picture)
        // Keys are matched with near rather than exactly, so JPEG shifts still count; each colour
        // needs more than 20 samples, and the message prints the whole histogram when it fails.
        for (colour in listOf(Color.RED, Color.GREEN, Color.BLUE)) assertTrue("colours $counts", counts.filterKeys { near(it, colour) }.values.sum() > 20)
    }

    /**
     * Compares the red, green and blue bytes (shifts 16, 8 and 0) and ignores alpha; each must
     * differ by less than 12, so rgb(250, 5, 0) is near red but rgb(240, 0, 0) is not, its red
     * differing by 15.
     */
    private fun near(one: Int, other: Int) = listOf(16, 8, 0).all { Math.abs((one shr it and 255) - (other shr it and 255)) < 12 }

    /** Room keeps the main thread off its database, as the shop's workers do. */
    private fun inBackground(work: () -> Unit) = Thread(work).also { it.start() }.join()

    /** The picture the toolbar's save writes. */
    private fun saved(activity: PhotoEditorActivity): Bitmap {
        // Granted before the save is triggered, so both the save and the later query run with
        // image-read access.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        activity.toolbar.menu.performIdentifierAction(R.id.editor_toolbarMenuSave, 0)
        // Saving runs asynchronously; the wait ends only once the save fragment exists and reports
        // a Uri.
        EditorTestHost.waitFor { activity.saveFragment?.savedUri != null }
        // The _data column gives the file's path on disk, and use closes the cursor even when the
        // assertion fails.
        context.contentResolver.query(activity.saveFragment.savedUri, arrayOf("_data"), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            return BitmapFactory.decodeFile(it.getString(0))
        }
    }

    /**
     * Scrolls, then forces an exact 1080x300 measure and layout so the list binds its rows without
     * a window; findViewHolderForAdapterPosition returns null for a row that was not laid out, and
     * the !! turns that into a failure.
     */
    private fun tapRow(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Lets the click's follow-up work and redraw finish before the caller reads the screen.
        settle()
    }

    @Test
    fun splicingShowsThePhotosJoinedAndItsPanelPicksAnotherLayout() {
        // the built-in splicing of three and one downloaded from the shop (its thumbnail a file)
        inBackground { dao.insertWatermark(WatermarkLayout(1, "splicing_cover", "s1.png").apply { groupName = "splicingCollage3"; splicingType = 0; localPath = "s1" })
        // This row's localPath is a one-byte file written to the cache, so the path exists on
        // disk; its splicingType, 2, differs from the built-in row's 0.
        dao.insertWatermark(WatermarkLayout(2, "splicing_cover", "s2.png").apply { groupName = "splicingCollage3"; splicingType = 2; localPath = File(context.cacheDir, "s2.png").apply { writeBytes(ByteArray(1)) }.path }) }
        val activity = open("splicing")
        showsThePhotos(screen(activity))
        assertEquals(1, (activity.selectedLayout as splicing.SplicingLayout).id)

        val panel = activity.splicingFragment
        // The panel is toggled with 0 before its list is tapped; row 1 is the second inserted
        // layout, so the selection must become id 2.
        panel.togglePanel(0)
        tapRow(panel.recyclerView, 1)
        assertEquals(2, (activity.selectedLayout as splicing.SplicingLayout).id)
        showsThePhotos(screen(activity))

        panel.shopButton.performClick()
        // Pops the shadow's record of the launch, giving the intent that receiveResult answers.
        val shop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SplicingShopActivity::class.java.name, shop.intent.component!!.className)
        // the shop hands back the splicing it chose: the panel applies it
        shadowOf(activity).receiveResult(shop.intent, Activity.RESULT_OK, Intent().putExtra("splicingPath", "s1"))
        settle()
        // The returned path s1 equals the first row's localPath, so the selection goes back to id
        // 1.
        assertEquals(1, (activity.selectedLayout as splicing.SplicingLayout).id)
    }

    @Test
    fun posterShowsThePhotosInItsFrameAndItsPanelPicksAnotherPoster() {
        // Both rows point at the same asset, yet ids 1 and 2 are expected to place the red photo
        // differently, which redReach measures.
        inBackground { dao.insertPosterSticker(BackgroundLayout(1, "poster_cover", "p1").apply { groupName = "posterCollage3"; posterType = 0; localPath = "file:///android_asset/editor_posters/posterCollage3/highRes/poster_3_1.webp" })
        dao.insertPosterSticker(BackgroundLayout(2, "poster_cover", "p2").apply { groupName = "posterCollage3"; posterType = 0; localPath = "file:///android_asset/editor_posters/posterCollage3/highRes/poster_3_1.webp" }) }
        val activity = open("poster")
        showsThePhotos(screen(activity))
        /** how far right the red photo reaches, as a part of the view's width */
        fun redReach(): Float {
            val picture = screen(activity)
            // Scans only the band from an eighth to a quarter of the height and takes the
            // rightmost column with exact red; last throws if none has it. On a 1080-wide view,
            // 1020/1080 ≈ 0.944 passes the 0.92 check and 980/1080 ≈ 0.907 does not.
            return (0 until picture.width).last { x -> (picture.height / 8 until picture.height / 4).any { picture.getPixel(x, it) == Color.RED } } / picture.width.toFloat()
        }
        assertTrue(redReach() > 0.92f) // the first poster's top place ends at 1020 of 1080

        val panel = activity.posterLayoutFragment
        panel.togglePanel(0)
        tapRow(panel.posterRecycler, 1)
        assertEquals(2, activity.filterController.layout.id)
        assertTrue(redReach() < 0.92f) // the second's at 980

        panel.shopButton.performClick()
        val shop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PosterShopActivity::class.java.name, shop.intent.component!!.className)
        // the shop hands back the poster it chose: the panel applies it
        shadowOf(activity).receiveResult(shop.intent, Activity.RESULT_OK, Intent().putExtra("posterPath", "file:///android_asset/editor_posters/posterCollage3/highRes/poster_3_1.webp"))
        settle()
        // The returned path is the shared asset, and the editor settles on id 1, whose wider red
        // place the next check confirms.
        assertEquals(1, activity.filterController.layout.id)
        assertTrue(redReach() > 0.92f)
    }

    @Test
    fun freeLayoutPanelPlacesThePhotosAnew() {
        val activity = open("free")
        /** the height of the red photo's middle, as a part of the view's */
        fun redAt(): Float {
            // Averages the y of every exact-red pixel sampled at every second step and divides by
            // the height, so 0.5 is the vertical middle; the assert fails the test if red has left
            // the view.
            val picture = screen(activity)
            var sum = 0f; var n = 0
            for (x in 0 until picture.width step 2) for (y in 0 until picture.height step 2) if (picture.getPixel(x, y) == Color.RED) { sum += y; n++ }
            assertTrue(n > 0)
            return sum / n / picture.height
        }
        // In the starting layout red sits in the upper half, and row 1 of the free layout list
        // must move it to the lower half.
        assertTrue(redAt() < 0.5f)
        EditorTestHost.tapTool(activity, 25)
        settle()
        tapRow(activity.freeLayoutFragment.layoutList, 1)
        assertTrue(redAt() > 0.5f)
    }

    /** The middle of the pixels of one colour, as parts of the picture's width and height. */
    private fun middle(picture: Bitmap, colour: Int): PointF {
        // Coordinates come back as fractions in 0..1, so the result can go straight to tap, which
        // multiplies them by the editor view's size; the assert fails if the colour is absent.
        var x = 0f; var y = 0f; var n = 0
        for (i in 0 until picture.width step 2) for (j in 0 until picture.height step 2) if (picture.getPixel(i, j) == colour) { x += i; y += j; n++ }
        assertTrue(n > 0)
        return PointF(x / n / picture.width, y / n / picture.height)
    }

    @Test
    fun freeBackgroundPanelSetsAColour() {
        val activity = open("free")
        EditorTestHost.tapTool(activity, 32)
        settle()
        val panel = activity.editFragment
        // Reads the colour string of row 3, the same row tapped next; more than 1000 of the
        // every-fourth-pixel samples must then be exactly that colour.
        val colour = Color.parseColor(panel.colorAdapter.colors[3] as String)
        tapRow(panel.colorRecycler, 3)
        assertTrue("colours ${colours(screen(activity))}", (colours(screen(activity))[colour] ?: 0) > 1000)
    }

    /** A background used from the shop that the free background panel opens: the screen and the saved picture show it around the photos. */
    @Test
    fun aShopBackgroundStaysInTheSavedFreeCollage() {
        // Writes a 60x90 solid-yellow PNG to the cache; its path is what the shop's result hands
        // back as freePath.
        val file = File(context.cacheDir, "paper_1.png")
        file.outputStream().use { Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = open("free")
        EditorTestHost.tapTool(activity, 32)
        settle()
        activity.editFragment.shopButton.performClick()
        val shop = shadowOf(activity).nextStartedActivityForResult
        // No shop screen runs: the shadow delivers the result, with the file's path and position
        // 1, straight to the activity.
        shadowOf(activity).receiveResult(shop.intent, Activity.RESULT_OK, Intent().putExtra("freePath", file.path).putExtra("freePosition", 1))
        settle()
        // Yellow is counted with near's tolerance, so the saved JPEG's shifted shades still count.
        fun yellow(picture: Bitmap) = colours(picture).filterKeys { near(it, Color.YELLOW) }.values.sum()
        assertTrue("colours ${colours(screen(activity))}", yellow(screen(activity)) > 1000)
        assertTrue(yellow(saved(activity)) > 1000)
    }

    /** A tap at [at], a fraction of the editor view's size. */
    private fun tap(activity: PhotoEditorActivity, at: PointF) {
        val view = activity.editorView
        // A touch whose first and last points are the same spot, scaled from fractions to pixels:
        // (0.25, 0.5) on a 1080x1920 view lands at (270, 960).
        EditorTestHost.touch(view, at.x * view.width to at.y * view.height, at.x * view.width to at.y * view.height)
        settle()
    }

    @Test
    fun freeCellBarFlipsTheTappedPhoto() {
        // the first photo is red on its left and yellow on its right
        val activity = open("free", Color.YELLOW)
        val before = screen(activity)
        // Before the flip, red's middle lies left of yellow's; tapping the yellow half selects the
        // first photo, and after row 1 of its bar the order must be swapped.
        assertTrue(middle(before, Color.RED).x < middle(before, Color.YELLOW).x)
        tap(activity, middle(before, Color.YELLOW))
        tapRow(activity.canvasHelper.operateList, 1) // flip horizontally
        val after = screen(activity)
        assertTrue(middle(after, Color.RED).x > middle(after, Color.YELLOW).x)
    }

    /** The green photo's cell bar replaces it (row 0) with the photo the picker hands back under [code]. */
    private fun replacesTheTappedPhoto(type: String, code: Int, bar: (PhotoEditorActivity) -> RecyclerView) {
        val activity = open(type)
        // Made before the tap so the picker's result can hand it back.
        val magenta = EditorTestHost.photo(Color.MAGENTA)
        tap(activity, middle(screen(activity), Color.GREEN))
        tapRow(bar(activity), 0)
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Each mode's bar launches the picker with its own request code, which the caller passes
        // in.
        assertEquals(code, picker.requestCode)
        // The chosen photo goes back under key-select-uris as a one-item list.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(magenta)))
        EditorTestHost.waitFor { colours(screen(activity)).containsKey(Color.MAGENTA) }
        val shown = colours(screen(activity))
        // Green must be gone while red and blue remain, so only the tapped photo was replaced.
        assertTrue("colours $shown", !shown.containsKey(Color.GREEN) && shown.containsKey(Color.RED) && shown.containsKey(Color.BLUE))
    }

    @Test
    fun freeCellBarReplacesThePhoto() = replacesTheTappedPhoto("free", 8) { it.canvasHelper.operateList }

    @Test
    fun posterCellBarReplacesThePhoto() = replacesTheTappedPhoto("poster", 10) { it.adjustFragment4.operateList }

    @Test
    fun splicingCellBarReplacesThePhoto() = replacesTheTappedPhoto("splicing", 11) { it.shapeFragment.operateList }

    @Test
    fun theSavedSplicingHoldsThePhotos() = showsThePhotos(saved(open("splicing")))

    @Test
    fun theSavedPosterHoldsThePhotosInItsFrame() {
        val picture = saved(open("poster"))
        showsThePhotos(picture)
        // Besides the photos, the saved poster must hold over 100 samples near rgb(238, 238, 238),
        // the light grey the test takes as the poster's frame.
        assertTrue(colours(picture).filterKeys { near(it, Color.rgb(238, 238, 238)) }.values.sum() > 100)
    }

    @Test
    fun theSavedFreeCollageHoldsThePhotos() = showsThePhotos(saved(open("free")))
}

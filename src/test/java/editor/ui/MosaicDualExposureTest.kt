package editor.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.openPhoto
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.screen
import com.fenvaro.lib.photos.editor.EditorTestHost.shown
import com.fenvaro.lib.photos.editor.EditorTestHost.tapRow
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.EditorTestHost.waitFor
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import com.fenvaro.lib.photos.stickershop.prepare.MosaicConfigParserWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import testsupport.ShopFixture
import java.io.File
import java.time.Duration

/** The mosaic panel's downloaded patterns and the dual exposure panel, driven from the opened editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MosaicDualExposureTest {
    @get:Rule
    val shop = ShopFixture()

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /** A stroke across the middle of the editor view, left to right. */
    private fun stroke(activity: PhotoEditorActivity) {
        val view = activity.editorView
        val w = view.width.toFloat()
        val h = view.height.toFloat()
        touch(view, w / 4 to h / 2, w / 2 to h / 2, 3 * w / 4 to h / 2, 3 * w / 4 to h / 2)
    }

    @Test
    fun aPatternNotYetOnTheDeviceIsDownloadedAndAStrokeThenPaintsItAndTheSaveHoldsIt() {
        shadowOf(shop.context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        shop.sync("/photolib/mosaic/mosaic.json", "mosaic", MosaicConfigParserWorker::class.java)
        val activity = openPhoto(Color.BLACK, Color.WHITE)
        EditorTestHost.tapTool(activity, 36)
        val mosaic = panel<MosaicFragment>(activity)
        waitFor { mosaic.mosaicAdapter!!.itemCount == 7 }
        // the first pattern after the three built-in shapes is on the server only
        val pattern = mosaic.items[3]
        assertEquals(1, pattern.mosaicType)
        tapRow(mosaic.requireView().findViewById<RecyclerView>(R.id.editor_mosaic_recycler), 3)
        val work = shop.offMain { WorkManager.getInstance(shop.context).getWorkInfosByTag(pattern.downloadPath).get() }.single()
        assertEquals(WorkInfo.State.SUCCEEDED, shop.run(work.id).state)
        // the list reloads from the database with the file, and the brush takes it
        waitFor { mosaic.items[3].localPath != null }
        val colour = BitmapFactory.decodeFile(mosaic.items[3].localPath).getPixel(0, 0)
        stroke(activity)
        EditorTestHost.changes(activity, 200 to 150) { click(mosaic.requireView().findViewById(R.id.editor_mosaic_ok)) }
        // the pattern's one colour along the stroke, the photo away from it
        assertEquals(colour, shown(activity, 200, 150))
        assertEquals(Color.BLACK, shown(activity, 100, 10))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the save takes one tap in 500 ms
        val saved = EditorTestHost.saved(activity)
        assertEquals(colour, saved.getPixel(saved.width / 2, saved.height / 2))
        assertEquals(Color.BLACK, saved.getPixel(saved.width / 4, 10))
    }

    private val blue = Color.rgb(40, 40, 200)

    /** Opens the dual exposure tool, taps its album button, answers the picker with a photo red over yellow and waits for the blend. */
    private fun openDualExposure(activity: PhotoEditorActivity): DualExposureFragment {
        EditorTestHost.tapTool(activity, 24)
        val dual = panel<DualExposureFragment>(activity)
        val file = File(activity.cacheDir, "second.png")
        val second = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        for (x in 0 until 400) for (y in 150 until 300) second.setPixel(x, y, Color.YELLOW)
        file.outputStream().use { second.compress(Bitmap.CompressFormat.PNG, 100, it) }
        click(dual.replaceImage)
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("key-select-paths", arrayListOf(file.path)))
        val view = activity.editorView
        // the eraser's layer has its picture too (its load is a task of its own), and the mode previews are rebuilt
        waitFor { screen(activity).getPixel(view.width / 2, view.height / 4) != blue && dual.loadingBar.visibility == View.GONE && dual.adapter.itemCount == 7 && activity.dualExposureDoodleLayer?.currentElement?.bitmapBounds != null }
        return dual
    }

    @Test
    fun aSecondPhotoBlendsOverThePictureTheEraserTakesItOffAlongAStrokeAndOkKeepsItInTheSave() {
        shadowOf(shop.context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = openPhoto(blue)
        val dual = openDualExposure(activity)
        val view = activity.editorView
        val blended = screen(activity).getPixel(view.width / 2, view.height / 4)
        val below = screen(activity).getPixel(view.width / 2, view.height - 10)
        assertTrue(blended != Color.RED && below != blended)
        // the size tab starts with the eraser: the stroke shows the photo again
        click(dual.exposureAdjustButton)
        stroke(activity)
        assertEquals(blue, screen(activity).getPixel(view.width / 2, view.height / 2))
        EditorTestHost.changes(activity, 200 to 10) { click(dual.okButton) }
        EditorTestHost.waitFor { activity.supportFragmentManager.fragments.none { it is DualExposureFragment } }
        assertTrue(EditorTestHost.near(blended, shown(activity, 200, 10), 2))
        assertTrue(EditorTestHost.near(below, shown(activity, 200, 290), 2))
        assertEquals(blue, shown(activity, 200, 150))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // the save takes one tap in 500 ms
        // the second photo stands as it was shown, its red at the top
        val saved = EditorTestHost.saved(activity)
        assertTrue(EditorTestHost.near(blended, saved.getPixel(saved.width / 2, 10), 2))
        assertTrue(EditorTestHost.near(below, saved.getPixel(saved.width / 2, saved.height - 10), 2))
        assertEquals(blue, saved.getPixel(saved.width / 2, saved.height / 2))
    }

    @Test
    fun editedAgainAfterASaveTheNextSaveStillHoldsTheSecondPhoto() {
        shadowOf(shop.context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val activity = openPhoto(blue)
        val dual = openDualExposure(activity)
        EditorTestHost.changes(activity, 200 to 10) { click(dual.okButton) }
        EditorTestHost.waitFor { activity.supportFragmentManager.fragments.none { it is DualExposureFragment } }
        val blended = shown(activity, 200, 10)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        var saved = EditorTestHost.saved(activity)
        assertTrue(EditorTestHost.near(blended, saved.getPixel(saved.width / 2, 10), 2))
        click(activity.saveFragment.editButton)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        saved = EditorTestHost.saved(activity)
        assertTrue(EditorTestHost.near(blended, saved.getPixel(saved.width / 2, 10), 2))
    }

    @Test
    fun aBlendModeChangesHowTheSecondPhotoMeetsThePicture() {
        val activity = openPhoto(blue)
        val dual = openDualExposure(activity)
        val view = activity.editorView
        val normal = screen(activity).getPixel(view.width / 2, view.height / 4)
        // darken keeps the darker of each channel: the photo's red
        tapRow(dual.modeRecycler, 3)
        assertTrue(Color.red(screen(activity).getPixel(view.width / 2, view.height / 4)) < Color.red(normal) - 100)
    }
}

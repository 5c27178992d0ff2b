package editor.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.tapRow
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.EditorTestHost.waitFor
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import app.database.entity.TextLayout
import app.util2.ShopUtils
import com.fenvaro.lib.photos.stickershop.prepare.CutoutBackgroundConfigParserWorker
import editor.adapter.CutoutTitleAdapter
import com.fenvaro.lib.photos.stickershop.prepare.CutoutStencilConfigParserWorker
import org.junit.After
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import testsupport.ShopFixture
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** The cutout tool, from the opened editor to the cut subject on a background back in the editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutToolTest {
    private val works = Executors.newSingleThreadExecutor()

    @get:Rule
    val shop = ShopFixture(works)

    @After
    fun tearDown() {
        EditorTestHost.tearDown()
        works.shutdownNow()
        ShopUtils.lastClickTime = 0 // OK's tap gate, on the fake clock that starts again
    }

    private val red = Color.rgb(200, 40, 40)

    /** Opens the editor on a red photo and taps the cutout tool; its photo is loaded. */
    private fun openCutout(): Pair<PhotoEditorActivity, CutoutFragment> {
        val activity = EditorTestHost.openPhoto(red)
        EditorTestHost.tapTool(activity, 35)
        val cutout = panel<CutoutFragment>(activity)
        waitFor { cutout.cutoutView.loaded && cutout.cutoutView.width > 0 }
        frame(cutout.cutoutView)
        return activity to cutout
    }

    /** A frame of the view, as the screen draws it. */
    private fun frame(v: View) = v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))

    private fun view(cutout: CutoutFragment, id: Int) = cutout.requireView().findViewById<View>(id)

    /** The kept photo's pixel in the middle of the cut picture. */
    private fun middle(cutout: CutoutFragment) = cutout.cutoutView.displayBitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun theEraserCutsAwayAndUndoBringsItBack() {
        val (_, cutout) = openCutout()
        val v = cutout.cutoutView
        assertEquals(red, middle(cutout))
        click(view(cutout, R.id.editor_cutout_eraser))
        touch(v, v.width * 0.3f to v.height / 2f, v.width / 2f to v.height / 2f, v.width * 0.7f to v.height / 2f)
        assertEquals(0, Color.alpha(middle(cutout)))
        click(view(cutout, R.id.editor_cutout_last))
        frame(v)
        assertEquals(red, middle(cutout))
    }

    /** The cutout's OK opens the background panel. */
    private fun backgroundPanel(activity: PhotoEditorActivity, cutout: CutoutFragment): EditorCutoutBackgroundFragment {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        click(view(cutout, R.id.editor_cutout_ok))
        waitFor { activity.supportFragmentManager.fragments.any { it is EditorCutoutBackgroundFragment } }
        return panel(activity)
    }

    @Test
    fun aShapeCutPutOnAColourComesBackToTheEditor() {
        val (activity, cutout) = openCutout()
        click(view(cutout, R.id.editor_cutout_shape))
        waitFor { cutout.shapeAdapter!!.itemCount > 0 }
        tapRow(cutout.requireView().findViewById(R.id.editor_cutout_recycler), 0)
        val background = backgroundPanel(activity, cutout)
        val root = background.requireView()
        val preview = root.findViewById<ImageView>(R.id.editor_cutout_background_preview)
        waitFor { preview.drawable != null }
        click(root.findViewById(R.id.editor_cutout_background_color))
        tapRow(root.findViewById(R.id.editor_cutout_background_color_recycler), 2)
        val shown = (preview.drawable as BitmapDrawable).bitmap
        val colour = shown.getPixel(0, 0)
        assertNotEquals(0, Color.alpha(colour))
        assertNotEquals(red, colour) // the shape left the corner to the colour
        assertEquals(red, shown.getPixel(shown.width / 2, shown.height / 2))
        click(root.findViewById(R.id.editor_cutout_background_ok))
        waitFor { activity.bitmapTask.sourceBitmap.let { it.getPixel(0, 0) == colour } }
        val picture = activity.bitmapTask.sourceBitmap
        assertEquals(red, picture.getPixel(picture.width / 2, picture.height / 2))
    }

    /** The preview once it shows a new 16 px download (its corner no longer [before]): its corner is not the cutout, its middle is. */
    private fun cutoutOnDownload(preview: ImageView, before: Int = red): Int {
        val shown = { (preview.drawable as BitmapDrawable).bitmap }
        waitFor { shown().width == 16 && shown().getPixel(0, 0) != before }
        assertEquals(255, Color.alpha(shown().getPixel(0, 0)))
        assertEquals(red, shown().getPixel(8, 8))
        return shown().getPixel(0, 0)
    }

    @Test
    fun aDownloadedHotStencilAndBackgroundTakeTheCutout() {
        shop.sync("/photolib/cutout_stencil/cutout_stencil_1.json", "cutout_stencil", CutoutStencilConfigParserWorker::class.java)
        shop.sync("/photolib/background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker::class.java)
        val (activity, cutout) = openCutout()
        val background = backgroundPanel(activity, cutout)
        val root = background.requireView()
        val materials = root.findViewById<RecyclerView>(R.id.editor_cutout_background_recycler)
        val preview = root.findViewById<ImageView>(R.id.editor_cutout_background_preview)
        // the hot tab: the stencil's 16 px background, the cutout fitted in its box
        waitFor { background.stencilAdapter!!.itemCount == 1 }
        tapRow(materials, 0)
        val stencil = cutoutOnDownload(preview)
        // the Background tab: its download waits for the network, as the app's does
        val titles = root.findViewById<RecyclerView>(R.id.editor_cutout_background_title)
        click((titles.findViewHolderForAdapterPosition(2) as CutoutTitleAdapter.TitleViewHolder).title)
        waitFor { background.backgroundAdapter!!.itemCount == 2 }
        tapRow(materials, 0)
        val item = background.backgroundAdapter!!.items[0] as TextLayout
        shop.run(shop.offMain { WorkManager.getInstance(shop.context).getWorkInfosByTag(item.downloadPath).get().single() }.id)
        cutoutOnDownload(preview, stencil)
    }

    @Test
    fun theTappedStencilTakesTheCutoutWhenTheListMovesDuringItsDownload() {
        shop.sync("/photolib/cutout_stencil/cutout_stencil_1.json", "cutout_stencil", CutoutStencilConfigParserWorker::class.java)
        val (activity, cutout) = openCutout()
        val background = backgroundPanel(activity, cutout)
        val root = background.requireView()
        val preview = root.findViewById<ImageView>(R.id.editor_cutout_background_preview)
        waitFor { background.stencilAdapter!!.itemCount == 1 }
        // the Stencil tab: heart_1, heart_2; the second is tapped while its download is held back
        val titles = root.findViewById<RecyclerView>(R.id.editor_cutout_background_title)
        click((titles.findViewHolderForAdapterPosition(1) as CutoutTitleAdapter.TitleViewHolder).title)
        waitFor { background.stencilAdapter!!.itemCount == 2 }
        val download = CountDownLatch(1)
        works.execute { download.await() }
        tapRow(root.findViewById(R.id.editor_cutout_background_recycler), 1)
        // meanwhile the shop's refresh moves heart_1 behind it, as a new position in the config does
        shop.offMain { shop.dao.updateStencilLayout(shop.dao.getMosaicLayout(6021).apply { position = 3 }) }
        download.countDown()
        val heart2 = Color.rgb(0, 137, 123) // heart_2.png, its background and its cover
        waitFor { (preview.drawable as BitmapDrawable).bitmap.getPixel(0, 0) == heart2 }
        click(root.findViewById(R.id.editor_cutout_background_ok))
        waitFor { activity.bitmapTask.sourceBitmap.getPixel(0, 0) == heart2 }
    }
}

package editor.ui

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.EditorTestHost.click
import com.fenvaro.lib.photos.editor.EditorTestHost.panel
import com.fenvaro.lib.photos.editor.EditorTestHost.tapRow
import com.fenvaro.lib.photos.editor.EditorTestHost.touch
import com.fenvaro.lib.photos.editor.EditorTestHost.waitFor
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The cutout tool, from the opened editor to the cut subject on a background back in the editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutToolTest {
    @After
    fun tearDown() = EditorTestHost.tearDown()

    private val red = Color.rgb(200, 40, 40)

    /** Opens the editor on a red photo and taps the cutout tool; its photo is loaded. */
    private fun openCutout(): Pair<PhotoEditorActivity, CutoutFragment> {
        val activity = EditorTestHost.openPhoto(red)
        EditorTestHost.tapTool(activity, 35)
        val cutout = panel<CutoutFragment>(activity)
        waitFor { cutout.cutoutView.loaded && cutout.cutoutView.width > 0 }
        return activity to cutout
    }

    private fun view(cutout: CutoutFragment, id: Int) = cutout.requireView().findViewById<android.view.View>(id)

    /** The kept photo's pixel in the middle of the cut picture. */
    private fun middle(cutout: CutoutFragment) = cutout.cutoutView.displayBitmap.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun theEraserCutsAwayAndUndoBringsItBack() {
        val (_, cutout) = openCutout()
        val v = cutout.cutoutView
        v.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.width, v.height, android.graphics.Bitmap.Config.ARGB_8888)))
        assertEquals(red, middle(cutout))
        click(view(cutout, R.id.editor_cutout_eraser))
        touch(v, v.width * 0.3f to v.height / 2f, v.width / 2f to v.height / 2f, v.width * 0.7f to v.height / 2f)
        assertEquals(0, Color.alpha(middle(cutout)))
        click(view(cutout, R.id.editor_cutout_last))
        v.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.width, v.height, android.graphics.Bitmap.Config.ARGB_8888)))
        assertEquals(red, middle(cutout))
    }

    @Test
    fun aShapeCutPutOnAColourComesBackToTheEditor() {
        val (activity, cutout) = openCutout()
        click(view(cutout, R.id.editor_cutout_shape))
        waitFor { cutout.shapeAdapter!!.itemCount > 0 }
        tapRow(cutout.requireView().findViewById(R.id.editor_cutout_recycler), 0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        click(view(cutout, R.id.editor_cutout_ok))
        waitFor { activity.supportFragmentManager.fragments.any { it is EditorCutoutBackgroundFragment } }
        val background = panel<EditorCutoutBackgroundFragment>(activity)
        val root = background.requireView()
        val preview = root.findViewById<android.widget.ImageView>(R.id.editor_cutout_background_preview)
        waitFor { preview.drawable != null }
        click(root.findViewById(R.id.editor_cutout_background_color))
        tapRow(root.findViewById(R.id.editor_cutout_background_color_recycler), 2)
        val shown = (preview.drawable as BitmapDrawable).bitmap
        val colour = shown.getPixel(0, 0)
        assertNotEquals(0, Color.alpha(colour))
        assertEquals(red, shown.getPixel(shown.width / 2, shown.height / 2))
        click(root.findViewById(R.id.editor_cutout_background_ok))
        waitFor { activity.bitmapTask.sourceBitmap.let { it.getPixel(0, 0) == colour } }
        val picture = activity.bitmapTask.sourceBitmap
        assertEquals(red, picture.getPixel(picture.width / 2, picture.height / 2))
    }
}

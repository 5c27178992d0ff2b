/*
 * Draws two free-mode layers into 400 x 200 bitmaps and reads single pixels back to check where
 * things land. The first test places an ImageItem2 at a FreeShape on a minimal EditorContext
 * subclass and gives it a photo through onResult. It then checks the photo's drawn position and
 * quarter turn, which taps select it through onSingleTapUp, and what a horizontal mirror changes.
 * The second test checks FreeBackgroundLayer's colour fill, then the image its path loader's
 * callback delivers, drawn to cover the layer once the colour is switched off. Each layer first
 * gets fitRect over the same 400 x 200 rect as the bitmaps, so layer units and pixels coincide.
 */
package app.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.JsonWriter
import android.view.MotionEvent
import app.editor.EditItem
import app.editor.item.ImageItem2
import app.task.Task
import crop.Mirror
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import shape.FreeShape

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FreeModeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val full = RectF(0f, 0f, 400f, 200f)

    /**
     * Every abstract member returns 0, false or null or does nothing, so the drawing and tap
     * handling under test come from EditorContext itself.
     */
    private class FreeLayer(context: android.content.Context) : EditorContext<ImageItem2, Void>(context, null) {
        override fun getTitleResId() = 0
        override fun onDraw(canvas: Canvas) {}
        override fun handleGesture(event: MotionEvent) = false
        override fun handleEvent(event: MotionEvent) {}
        override fun getFirstRequest(): Task<*, *, *>? = null
        override fun serialize(writer: JsonWriter) {}
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent, so any pixel the layer did not paint reads
     * 0.
     */
    private fun draw(draw: (Canvas) -> Unit) =
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    /**
     * The Boolean returned is what the tests assert: true for a point on the item, false for one
     * off it.
     */
    private fun tap(layer: FreeLayer, x: Float, y: Float) =
        layer.onSingleTapUp(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, x, y, 0))

    @Test
    fun aFreePhotoIsPlacedTurnedAndMirroredAtItsShapeAndATapThereSelectsIt() {
        val layer = FreeLayer(app).apply { touchable = true }
        layer.fitRect(full, full, full, false)
        // centred at 25% x 50% of the layer, turned a quarter clockwise
        val shape = FreeShape().apply { x = 25f; y = 50f; rotate = 90f; scale = 1f }
        val item = ImageItem2(layer, shape)
        layer.addElement(item)
        // a 200 x 100 photo, red left, green right: fitted to the layer (x2), then the layout's
        // half, so 200 x 100 on the layer, turned to 100 x 200 around (100, 100): red on top
        val photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            Canvas(this).drawRect(100f, 0f, 200f, 100f, Paint().apply { color = Color.GREEN })
        }
        item.onResult(EditItem(null).apply { bitmap = photo })
        // The centre (100, 100) is 25% of 400 and 50% of 200; turned, the photo spans x 50..150
        // and y 0..200, so (100, 50) is in the red top half, (100, 150) in the green bottom half,
        // and x 40 and 160 fall just outside it.
        var pixels = draw(layer::draw)
        assertEquals(Color.RED, pixels.getPixel(100, 50))
        assertEquals(Color.GREEN, pixels.getPixel(100, 150))
        assertEquals(0, pixels.getPixel(40, 100))
        assertEquals(0, pixels.getPixel(160, 100))
        assertEquals(0, pixels.getPixel(300, 100))

        // x 300 is past the photo's right edge at 150, so nothing is hit; (120, 180) lies in its
        // lower half and selects the item.
        assertFalse(tap(layer, 300f, 100f))
        assertTrue(tap(layer, 120f, 180f))
        assertEquals(item, layer.currentElement)

        // a horizontal mirror swaps the photo's sides in the same place
        item.applyMirror(Mirror.HORIZONTAL)
        // The colours swap top and bottom while x 40 stays empty, so the mirror flips the content
        // without moving the photo's footprint.
        pixels = draw(layer::draw)
        assertEquals(Color.GREEN, pixels.getPixel(100, 50))
        assertEquals(Color.RED, pixels.getPixel(100, 150))
        assertEquals(0, pixels.getPixel(40, 100))
    }

    @Test
    fun theFreeBackgroundShowsItsColourOrCoversTheLayerWithItsLoadedImage() {
        val layer = FreeBackgroundLayer(app, null)
        layer.fitRect(full, full, full, false)
        layer.setColor(Color.YELLOW)
        // The far corner (399, 199) being yellow shows the colour fills the whole layer.
        assertEquals(Color.YELLOW, draw(layer::draw).getPixel(399, 199))

        // the load task reports to the layer: a 100 x 100 image, red above green, covers 400 x 200
        // scaled 4 and centred, so its middle half shows
        val image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            Canvas(this).drawRect(0f, 50f, 100f, 100f, Paint().apply { color = Color.GREEN })
        }
        val task = layer.createPathLoader("file:///android_asset/editor_frees/free_1.png")
        // The image is handed straight to the task's callback, as a finished load would hand it.
        task.callback.onResult(BitmapDrawable(app.resources, image))
        layer.setShowColor(false)
        // Scaled by 4 the image is 400 x 400; centred on a 200 px tall layer it starts at y -100,
        // so red covers rows -100..100 and green 100..300, which puts (399, 95) in red and (200,
        // 105) in green.
        val pixels = draw(layer::draw)
        assertEquals(Color.RED, pixels.getPixel(0, 0))
        assertEquals(Color.RED, pixels.getPixel(399, 95))
        assertEquals(Color.GREEN, pixels.getPixel(200, 105))
    }
}

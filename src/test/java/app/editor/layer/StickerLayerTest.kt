/*
 * Tests StickerLayer and its StickerElement items on a 400 x 400 layer, drawn into a bitmap of the
 * same size. Each sticker is added to the layer first and then given a solid square drawable
 * through onResult, after which it sits centred on the layer. The tests move stickers with
 * onScroll, scale and rotate them, and check frameRect, taps through onSingleTapUp and drawn
 * pixels. Other tests cover stacking order and selection states, removal clearing the drawable,
 * and a serialize/fromJson round trip that puts a sticker back in place once its drawable loads
 * again.
 */
package app.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.JsonWriter
import android.view.MotionEvent
import app.database.entity.GroupLayout
import app.editor.item.StickerElement
import app.sticker.StickerData
import com.alibaba.fastjson.JSON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerLayerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A 400x400 sticker layer. */
    private fun layer() = StickerLayer(app, null).apply {
        val full = RectF(0f, 0f, 400f, 400f)
        fitRect(full, full, full, false)
    }

    /** A sticker of [side] px square in [color], loaded as its StickerDrawable task would. */
    private fun sticker(layer: StickerLayer, color: Int, side: Int = 20): StickerElement {
        // The file name "s.png" is what the round-trip test reads back from
        // source.layout.fileName.
        val element = StickerElement(layer, StickerData(GroupLayout(1L, "sticker", "s.png")))
        layer.addElement(element)
        // The frame is only asserted after this call; a 20 px side centred on the 400 px layer
        // gives (190, 190)-(210, 210).
        element.onResult(BitmapDrawable(app.resources, solid(color, side)))
        return element
    }

    private fun solid(color: Int, side: Int) =
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * Every event has down time and event time 0 and no meta state; only the action and position
     * differ.
     */
    private fun event(action: Int, x: Float, y: Float) = MotionEvent.obtain(0L, 0L, action, x, y, 0)

    private fun tap(layer: StickerLayer, x: Float, y: Float) =
        layer.onSingleTapUp(event(MotionEvent.ACTION_UP, x, y))

    private fun draw(layer: StickerLayer) =
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).also { layer.draw(Canvas(it)) }

    @Test
    fun aStickerDraggedScaledAndTurnedIsHitAndDrawnAtItsNewPlace() {
        val layer = layer()
        val element = sticker(layer, Color.RED)
        // A new sticker sits at the layer's centre: (190,190)-(210,210).
        assertEquals(RectF(190f, 190f, 210f, 210f), element.frameRect)

        // Dragged by (100, 50), then zoomed twice as the item panel does.
        layer.onScroll(event(MotionEvent.ACTION_DOWN, 200f, 200f), event(MotionEvent.ACTION_MOVE, 300f, 250f), -100f, -50f)
        element.resetTransform()
        // Zoom 2 about the centre (300, 250) turns the 20 px square into 40 px, (280, 230)-(320,
        // 270), which the next assertion checks.
        element.applyScale(2f, 2f, false)
        element.refresh()

        assertEquals(RectF(280f, 230f, 320f, 270f), element.frameRect)
        // (316, 266) is inside the scaled square near its corner and hits; (200, 200), the old
        // place, misses and clears the selection.
        assertTrue(tap(layer, 316f, 266f))
        assertSame(element, layer.currentElement)
        assertFalse(tap(layer, 200f, 200f))
        assertNull(layer.currentElement)

        val pixels = draw(layer)
        assertEquals(Color.RED, pixels.getPixel(300, 250))
        assertEquals(Color.RED, pixels.getPixel(283, 233))
        assertEquals(0, pixels.getPixel(200, 200))
        // x 276 is 4 px left of the frame's edge at 280 and stays empty, while (283, 233), just
        // inside the corner, is red.
        assertEquals(0, pixels.getPixel(276, 250))

        // Turned by 45 degrees (the item panel's rotate steps) about its centre: a corner of the
        // square no longer hits, and a point past its old edge towards the turned corner does.
        element.rotateBy(45f)
        assertFalse(tap(layer, 316f, 266f))
        assertTrue(tap(layer, 300f, 276f))
        // This tap off the sticker clears the selection before drawing; red at (300, 276) shows
        // the drawn square is turned as well as its hit area.
        tap(layer, 200f, 200f)
        assertEquals(Color.RED, draw(layer).getPixel(300, 276))
    }

    @Test
    fun aTapSelectsTheTopmostStickerUnderItAndDeselectsTheRest() {
        val layer = layer()
        val below = sticker(layer, Color.BLUE, 40)
        val above = sticker(layer, Color.GREEN)
        // The newest sticker reads state 8 and the one added before it drops to 32.
        assertEquals(32, below.state)
        assertEquals(8, above.state)

        // Both cover the centre; the later one is on top, in the drawing and for the tap.
        assertTrue(tap(layer, 200f, 200f))
        assertSame(above, layer.currentElement)
        assertEquals(Color.GREEN, draw(layer).getPixel(200, 200))

        // Outside the top sticker but on the one below.
        assertTrue(tap(layer, 185f, 185f))
        assertSame(below, layer.currentElement)
        assertEquals(8, below.state)
        assertEquals(32, above.state)

        // A pinch only reaches the selected sticker.
        below.onScaleBegin(null)
        assertTrue(below.scaling)
        assertFalse(above.onScaleBegin(null))
    }

    @Test
    fun aRemovedStickerIsNeitherHitNorDrawnAndReleasesItsDrawable() {
        val layer = layer()
        val element = sticker(layer, Color.RED)

        // Removing the only sticker clears the current element and sets its drawable to null, so a
        // tap finds nothing and nothing is drawn at its old place.
        layer.removeElement(element)

        assertNull(layer.currentElement)
        assertNull(element.drawable)
        assertFalse(tap(layer, 200f, 200f))
        assertEquals(0, draw(layer).getPixel(200, 200))
    }

    @Test
    fun aSavedStickerComesBackWhereItWasWhenItsDrawableLoadsAgain() {
        val layer = layer()
        val element = sticker(layer, Color.RED)
        // The centre moves to (100, 300) and zoom 3 makes the 20 px square 60 px, so the saved
        // frame is (70, 270)-(130, 330), the one the restored sticker must match.
        element.translateTo(100f, 300f)
        element.applyScale(3f, 3f, true)
        val out = StringWriter()
        // use closes the writer when done, which completes the JSON in out before it is parsed.
        JsonWriter(out).use { layer.serialize(it) }

        val saved = JSON.parseObject(out.toString())
        assertEquals("StickerLayer", saved.getString("LAYER"))
        val restoredLayer = layer()
        val restored = StickerElement.fromJson(restoredLayer, saved.getJSONArray("StickerElement").getJSONObject(0))
        // The restored sticker is put straight into elements; its frame is checked only after
        // onResult gives it a new 20 px drawable.
        restoredLayer.elements.add(restored)
        restored.onResult(BitmapDrawable(app.resources, solid(Color.RED, 20)))

        assertEquals(RectF(70f, 270f, 130f, 330f), restored.frameRect)
        assertEquals("s.png", restored.source.layout.fileName)
    }
}

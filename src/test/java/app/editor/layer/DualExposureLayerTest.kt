package app.editor.layer

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.MotionEvent
import app.database.entity.GroupLayout
import app.editor.item.DoodleSticker
import app.sticker.StickerData
import crop.DrawStroke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DualExposureLayerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A 400x400 eraser layer holding one doodle over a 400x400 background, as the panel adds it. */
    private fun eraser(): Pair<DoodleLayer, DoodleSticker> {
        val layer = DoodleLayer(app, null)
        val full = RectF(0f, 0f, 400f, 400f)
        layer.fitRect(full, full, full, false)
        val doodle = DoodleSticker(layer, StickerData(GroupLayout(0L, "sticker", "b.jpg")))
        doodle.width = 400
        doodle.height = 400
        doodle.bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        layer.addElement(doodle)
        doodle.bitmapBounds = RectF(0f, 0f, 400f, 400f)
        doodle.updateBounds()
        return layer to doodle
    }

    private fun stroke(layer: DoodleLayer) {
        layer.onTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        layer.onTouchEvent(MotionEvent.obtain(0L, 10L, MotionEvent.ACTION_MOVE, 150f, 120f, 0))
        layer.onTouchEvent(MotionEvent.obtain(0L, 20L, MotionEvent.ACTION_UP, 150f, 120f, 0))
    }

    @Test
    fun theEraserTakesStrokesOnlyWhileItsLayerIsEditing() {
        val (layer, doodle) = eraser()

        // The blend tab: the eraser layer is not editing, so a drag leaves no stroke.
        layer.setEditing(false)
        stroke(layer)
        assertEquals(0, doodle.strokes.size)

        // The eraser starts as the panel's listener starts it: editing, the doodle in state 16,
        // the panel's mode 1 (the eraser) as the doodle's brush mode 0.
        layer.setEditing(true)
        doodle.setState(16)
        doodle.locked = true
        doodle.setBrushMode(0)
        stroke(layer)
        assertEquals(1, doodle.strokes.size)
        assertEquals(0, (doodle.strokes[0] as DrawStroke).drawMode)

        // OK: the strokes went to the session; the doodle leaves the layer and keeps them.
        val strokes = doodle.strokes
        layer.removeElement(doodle)
        layer.finishEdit()
        assertFalse(layer.elements.contains(doodle))
        assertEquals(1, strokes.size)
    }
}

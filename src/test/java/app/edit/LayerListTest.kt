/*
 * Checks LayerList's ordering with minimal layers that each paint one colour from the left edge.
 * Each layer is added with a type number, and iteration order depends only on that type. Drawing
 * the layers in list order shows the order, because a narrower layer drawn later covers the left
 * part of a wider one drawn earlier. Adding a second layer of type 1 or type 2 is refused.
 */
package app.edit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.JsonWriter
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import org.robolectric.RuntimeEnvironment
import app.editor.layer.BaseLayer
import app.task.Task
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayerListTest {
    /** A layer of the given type that fills the columns [0, right) with one colour. */
    private class FillLayer(private val kind: Int, private val color: Int, private val right: Float) :
        BaseLayer<Task<*, *, *>, Any>(RuntimeEnvironment.getApplication(), null) {
        /**
         * The only member LayerList's order depends on in this test; everything below it except
         * draw is a no-op stub.
         */
        override fun getType() = kind
        override fun draw(canvas: Canvas) {
            // Covers columns [0, right) over both rows of the 2-pixel-high bitmap. Each column's
            // final colour names the last layer drawn that reaches it.
            canvas.drawRect(0f, 0f, right, 2f, Paint().apply { color = this@FillLayer.color })
        }
        /**
         * Null: these layers ask for no load.
         */
        override fun getFirstRequest(): Task<*, *, *>? = null
        override fun handleEvent(event: MotionEvent) {}
        override fun setVisibility(value: Int) {}
        override fun handleGesture(event: MotionEvent) = false
        override fun onTouchEvent(e: MotionEvent) = false
        override fun getWidth() = 0
        override fun getHeight() = 0
        override fun serialize(writer: JsonWriter) {}
        override fun onDown(e: MotionEvent) = false
        override fun onShowPress(e: MotionEvent) {}
        override fun onSingleTapUp(e: MotionEvent) = false
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float) = false
        override fun onLongPress(e: MotionEvent) {}
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vx: Float, vy: Float) = false
        override fun onScale(detector: ScaleGestureDetector) = false
    }

    @Test
    fun backgroundDrawsUnderTheImageAndTheImageUnderLaterLayersWhateverTheAddingOrder() {
        val layers = LayerList()
        layers.add(FillLayer(2, Color.GREEN, 3f))
        layers.add(FillLayer(0, Color.RED, 1f))
        layers.add(FillLayer(1, Color.BLUE, 4f))

        val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Draws in the list's iteration order, not the order the layers were added.
        for (layer in layers) layer.draw(canvas)

        // Added as 2, 0, 1, the list yields 1, 2, 0. So blue (type 1, width 4) is drawn first,
        // then green (type 2, width 3), then red (type 0, width 1). That leaves red at x 0, green
        // at x 2 and blue only at x 3.
        assertEquals(listOf(1, 2, 0), layers.map { it.type })
        assertEquals(Color.RED, bitmap.getPixel(0, 1))
        assertEquals(Color.GREEN, bitmap.getPixel(2, 1))
        assertEquals(Color.BLUE, bitmap.getPixel(3, 1))
        // A second type-1 layer throws IllegalArgumentException, and so does a second type-2 layer
        // on the next line. Both types are allowed once per list.
        assertThrows(IllegalArgumentException::class.java) { layers.add(FillLayer(1, Color.BLACK, 4f)) }
        assertThrows(IllegalArgumentException::class.java) { layers.add(FillLayer(2, Color.BLACK, 4f)) }
    }
}

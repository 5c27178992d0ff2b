/*
 * Places TextElements on a StickerLayer fitted to a 400 x 400 square. It checks where their frame
 * lands after a text change, a move and a scale, and that serialize followed by deserialize
 * restores the text, the style and the frame. An element's frame depends on being laid out against
 * the layer's rect with onLayoutChanged, which the text() helper does before any text is set.
 */
package app.editor.item

import android.graphics.Color
import android.graphics.RectF
import android.util.JsonWriter
import app.editor.layer.StickerLayer
import com.alibaba.fastjson.JSON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextElementTest {
    private val full = RectF(0f, 0f, 400f, 400f)
    /**
     * The same rect is passed for all three areas, so the layer's space is exactly the 400 x 400
     * square.
     */
    private val layer = StickerLayer(RuntimeEnvironment.getApplication(), null).apply {
        fitRect(full, full, full, false)
    }

    private fun text() = TextElement(layer).apply { onLayoutChanged(full, full, full, false) }

    @Test
    fun aNewTextIsCentredAndAMovedOneGoesToItsPosition() {
        val centred = text()
        centred.updateText("Hello")
        // An element that has not been moved is centred on the square, at (200, 200).
        assertEquals(200f, centred.frameRect.centerX(), 0.5f)
        assertEquals(200f, centred.frameRect.centerY(), 0.5f)

        // With moved set, the layout places the frame's centre at posX, posY instead of the
        // square's centre. Here the layout pass runs after the text is set.
        val moved = TextElement(layer).apply { moved = true; posX = 80f; posY = 320f }
        moved.updateText("Hello")
        moved.onLayoutChanged(full, full, full, false)
        assertEquals(80f, moved.frameRect.centerX(), 0.5f)
        assertEquals(320f, moved.frameRect.centerY(), 0.5f)
    }

    @Test
    fun aLongerTextKeepsItsCentreAndAScaledOneIsHitOverItsNewWidth() {
        val element = text()
        element.updateText("Hi")
        // Puts the frame's centre at (100, 100), which the later centerX check relies on.
        element.translateTo(100f, 100f)
        val shortWidth = element.frameRect.width()

        // The longer text widens the frame about its centre, so centerX stays at 100.
        element.updateText("Hi there, longer")
        assertTrue(element.frameRect.width() > shortWidth)
        assertEquals(100f, element.frameRect.centerX(), 0.5f)

        // After doubling the scale, points 2 px inside and 2 px outside the new right edge are
        // tested. The hit area follows the scaled frame, not the old width.
        element.applyScale(2f, 2f, true)
        val right = element.frameRect.right
        assertTrue(element.contains(right - 2f, 100f))
        assertTrue(!element.contains(right + 2f, 100f))
    }

    @Test
    fun aSavedTextComesBackWithItsTextStyleAndPlace() {
        val element = text()
        element.textColor = Color.YELLOW
        element.hasStroke = true
        element.strokeWidth = 3f
        // Saved as "left", it comes back as Layout.Alignment.ALIGN_NORMAL.
        element.alignName = "left"
        element.updateText("Two\nlines")
        element.translateTo(120f, 260f)
        val out = StringWriter()
        JsonWriter(out).use { element.serialize(it) }

        val restored = TextElement(layer)
        // A fresh element on the same layer rebuilt only from the parsed JSON, with null as the
        // second argument.
        restored.deserialize(JSON.parseObject(out.toString()), null)

        assertEquals("Two\nlines", restored.text.toString())
        assertEquals(Color.YELLOW, restored.textPaint.color)
        assertEquals(3f, restored.strokePaint.strokeWidth, 0f)
        assertEquals(android.text.Layout.Alignment.ALIGN_NORMAL, restored.alignment)
        // The newline in the text gives a two-line layout.
        assertEquals(2, restored.textLayout.lineCount)
        assertEquals(element.frameRect, restored.frameRect)
    }
}

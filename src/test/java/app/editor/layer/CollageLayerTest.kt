/*
 * Builds two-cell collages from the shipped layout asset, sizes them to 400 x 200, and feeds
 * solid-colour bitmaps through the load tasks the layer asks for. It then checks cell regions, tap
 * selection, drawing, borders, a save restored at double size, mirroring, swapping photos and
 * switching layouts. The collage helper runs the steps in the order the layer needs: first the
 * shape layout, then one cell per shape, then sizing with applyTransform, and only then delivering
 * results to the FilterTask children of the first request.
 */
package app.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.JsonWriter
import android.view.MotionEvent
import app.edit.DeserializeContext
import app.edit.FilterTask
import app.edit.MultiTaskGroup
import app.editor.EditItem
import app.editor.item.CollageCell
import com.alibaba.fastjson.JSON
import crop.Mirror
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import shape.LayoutHelper
import shape.Shape
import shape.ShapeLayout
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollageLayerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The two-photo layouts of the shipped asset, as LayoutParsingTest reads them: 1 is two columns, 2 two rows. */
    private fun layout(id: Int): ShapeLayout<Shape> {
        // Reads the whole asset as UTF-8, parses every entry of its "Layout" array and keeps the
        // first with the given id. first throws NoSuchElementException if no entry has that id.
        val text = app.assets.open("editor_layouts/layout2.json").use { it.readBytes().toString(Charsets.UTF_8) }
        val entries = JSON.parseObject(text).getJSONArray("Layout")
        return (0 until entries.size).map { LayoutHelper.parseLayout(entries.getJSONObject(it)) }.first { it.id == id }
    }

    /** A collage of two photos (red, blue) in [layout], built as CollageLoadObserver builds it, sized 400 x 200 and loaded. */
    private fun collage(layout: ShapeLayout<Shape>): CollageLayer {
        val layer = CollageLayer(app, null)
        layer.setShapeLayout(layout)
        layout.quadrangles.forEachIndexed { i, shape ->
            shape.reset()
            // Each cell gets a distinct URI by index, so the swap test can tell which photo ended
            // up in which cell.
            layer.elements.add(CollageCell(layer, shape).apply { imageUri = Uri.parse("content://photo/$i") })
        }
        // the document sizes the layer, then runs the load it asks for
        assertTrue(layer.applyTransform(400f, 200f, null, false))
        // The first request is a MultiTaskGroup whose children are FilterTasks in cell order.
        // Child i's result goes to cell i.
        val loads = layer.firstRequest as MultiTaskGroup<*>
        assertFalse(layer.applyTransform(400f, 200f, null, false))
        listOf(Color.RED, Color.BLUE).forEachIndexed { i, color ->
            val task = loads.children[i] as FilterTask
            // Results are handed straight to each task's callback, without a service. Cell 0 gets
            // a red 100 x 50 bitmap and cell 1 a blue one.
            task.callback.onResult(EditItem(task).apply { bitmap = solid(color, 100, 50) })
        }
        return layer
    }

    private fun solid(color: Int, width: Int, height: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * An ACTION_UP event at (x, y) passed to onSingleTapUp. It returns true only when the tap hits
     * a cell.
     */
    private fun tap(layer: CollageLayer, x: Float, y: Float) =
        layer.onSingleTapUp(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, x, y, 0))

    private fun draw(layer: CollageLayer) =
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).also { layer.draw(Canvas(it)) }

    @Test
    fun aCollageLaysOutHitsAndDrawsItsCellsAndRelaysThemOnABorderChange() {
        val layer = collage(layout(1))
        val (left, right) = layer.elements
        // Layout 1 splits the 400 width into two 200-wide columns at full height.
        assertEquals(RectF(0f, 0f, 200f, 200f), left.region)
        assertEquals(RectF(200f, 0f, 400f, 200f), right.region)

        // (300, 100) lies in the right column, so that cell becomes the current one.
        assertTrue(tap(layer, 300f, 100f))
        assertSame(right, layer.currentElement)

        var pixels = draw(layer)
        assertEquals(Color.RED, pixels.getPixel(100, 100))
        // Red at (196, 5) shows the left photo reaching close to its cell's top-right corner.
        assertEquals(Color.RED, pixels.getPixel(196, 5))
        assertEquals(Color.BLUE, pixels.getPixel(204, 100))
        // the selected cell is outlined
        assertEquals(Color.WHITE, pixels.getPixel(200, 100))

        // the collage panel's border step, as MultipleCollageFragment applies it
        layer.outerBorderWidth = 20
        // Both widths are set on the layer and on every cell before refreshLayout. The regions are
        // only recomputed by that call.
        layer.innerBorderWidth = 10
        for (cell in layer.elements) {
            cell.setBorder(layer.outerBorderWidth)
            cell.setInnerBorder(layer.innerBorderWidth)
        }
        layer.refreshLayout()
        // With outer 20 and inner 10, each column loses 10 on every side: 10 to 190 on the left
        // and 210 to 390 on the right. That leaves a 20-wide gap centred on x = 200.
        assertEquals(RectF(10f, 10f, 190f, 190f), left.region)
        assertEquals(RectF(210f, 10f, 390f, 190f), right.region)
        // x = 200 now falls in the gap between the cells, so the tap hits nothing.
        assertFalse(tap(layer, 200f, 100f))

        pixels = draw(layer)
        // The border margins and the gap are left transparent, including x = 200, where the
        // outline was drawn before.
        for (x in listOf(5, 195, 200, 205, 395)) assertEquals("x $x", 0, pixels.getPixel(x, 100))
        assertEquals(0, pixels.getPixel(100, 5))
        // Just inside each shrunken region the photos still show.
        assertEquals(Color.RED, pixels.getPixel(187, 100))
        assertEquals(Color.BLUE, pixels.getPixel(213, 100))
    }

    @Test
    fun aSavedCollageIsRestoredAtTheNewSizeWithoutLoadingAgain() {
        val saved = collage(layout(1))
        // The inner border and the right cell's horizontal shift are the values the restore must
        // bring back.
        saved.innerBorderWidth = 10
        saved.elements.forEach { it.setInnerBorder(10) }
        saved.elements[1].translateX = 15f
        val json = StringWriter().also { saved.serialize(JsonWriter(it)) }.toString()

        // as LayerDocumentView reads a "COLLAGE" entry, then resizes the document to 800 x 400
        val item = JSON.parseObject(json)
        // The saved entry carries "LAYER", "PARAMS", "Layout" and "ShapeElement", read here one by
        // one.
        assertEquals("COLLAGE", item.getString("LAYER"))
        val layer = CollageLayer(app, null)
        // Marked as restored, with no layout pending, and with cells flagged loaded. The resize at
        // 800 x 400 then asks for no load and returns false.
        layer.needsLayout = false
        layer.restored = true
        val params = item.getJSONObject("PARAMS")
        layer.layerWidth = params.getFloatValue("LayerWidth")
        layer.layerHeight = params.getFloatValue("LayerHeight")
        layer.innerBorderWidth = params.getIntValue("InnerBorderWidth")
        val layout = ShapeLayout<Shape>(item.getJSONObject("Layout").getIntValue("Id"), 1)
        layout.parseLayout(item.getJSONObject("Layout"), DeserializeContext.Preview)
        layer.shapeLayout = layout
        val cells = item.getJSONArray("ShapeElement")
        layout.quadrangles.forEachIndexed { i, shape ->
            val cell = CollageCell(layer, shape)
            cell.loaded = true
            cell.translateX = cells.getJSONObject(i).getJSONObject("Params").getFloatValue("TranslateX")
            layer.elements.add(cell)
        }
        assertEquals(10, layer.innerBorderWidth)
        // The matrix maps the old 400 x 200 document onto the new 800 x 400 one.
        val double = Matrix().apply { setScale(2f, 2f) }
        assertFalse(layer.applyTransform(800f, 400f, double, false))

        // The 20-wide gap around x = 200 doubles to a 40-wide gap around x = 400, and the outer
        // edges stay at 0 and 800.
        assertEquals(RectF(0f, 0f, 380f, 400f), layer.elements[0].region)
        assertEquals(RectF(420f, 0f, 800f, 400f), layer.elements[1].region)
        // The saved shift is kept as 15, not doubled.
        assertEquals(15f, layer.elements[1].translateX)
    }

    @Test
    fun theSelectedCellSwapsItsPhotoFlipsAndKeepsItAcrossANewLayout() {
        val layer = collage(layout(1))
        val (left, right) = layer.elements
        // the left photo is red above, green below
        left.onResult(EditItem(null).apply {
            // The left photo is now 100 x 100, red in its top half and green in its bottom half,
            // so a vertical flip can be seen.
            bitmap = solid(Color.RED, 100, 100).also { Canvas(it).drawRect(0f, 50f, 100f, 100f, android.graphics.Paint().apply { color = Color.GREEN }) }
        })
        // The tap selects the left cell. setMirror then acts on the selected cell.
        assertTrue(tap(layer, 100f, 100f))
        layer.setMirror(Mirror.VERTICAL)
        assertEquals(Mirror.VERTICAL, left.mirror)
        // After the vertical flip, green shows near the top of the left cell at y 20.
        assertEquals(Color.GREEN, draw(layer).getPixel(100, 20))

        // swap mode: the next tap on another cell exchanges the photos
        layer.swapMode = true
        // A tap on the other cell in swap mode exchanges the photos and turns swap mode off. The
        // left cell stays selected.
        assertTrue(tap(layer, 300f, 100f))
        assertFalse(layer.swapMode)
        assertSame(left, layer.currentElement)
        // The right cell now holds photo 0's URI.
        assertEquals(Uri.parse("content://photo/0"), right.imageUri)
        var pixels = draw(layer)
        assertEquals(Color.BLUE, pixels.getPixel(100, 100))
        // The right cell shows the two-colour photo with red at its top, so the flip seen before
        // the swap does not show there.
        assertEquals(Color.RED, pixels.getPixel(300, 20))

        // a new layout of two rows: cell i takes shape i with its photo
        layer.setShapeLayout(layout(2))
        // Layout 2 gives two full-width rows of height 100. Cell 0 keeps shape 0 and cell 1 keeps
        // shape 1.
        assertEquals(RectF(0f, 0f, 400f, 100f), left.region)
        assertEquals(RectF(0f, 100f, 400f, 200f), right.region)
        pixels = draw(layer)
        // Blue stays with the left (now top) cell and the red photo with the other cell, now the
        // bottom row.
        assertEquals(Color.BLUE, pixels.getPixel(200, 50))
        assertEquals(Color.RED, pixels.getPixel(200, 110))
        // Hit testing uses the new regions: (200, 150) falls in the bottom row, which belongs to
        // the second cell.
        assertSame(right, layer.elements.first { it.contains(200f, 150f) })
    }
}

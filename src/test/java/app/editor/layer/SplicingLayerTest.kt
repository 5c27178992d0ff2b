/*
 * Tests SplicingLayer and TextSlotController, using the first layout in the
 * editor_splicing/layout2.json asset. The layer helper sets the layout and builds one CanvasView
 * per layout image, each with its path and a content URI. applyTransform scales the layout to the
 * view size and returns true while some item has not yet been asked for its photo; it then exposes
 * a MultiTaskGroup of FilterTasks through firstRequest. The load helper feeds those tasks'
 * callbacks, after which taps select items and draw paints them. Other tests round-trip an item's
 * zoom and mirror through serialize and restore, and check that typed text reaches only an
 * editable text slot.
 */
package app.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.util.JsonWriter
import android.view.MotionEvent
import app.edit.DeserializeContext
import app.edit.FilterTask
import app.edit.Layer
import app.edit.MultiTaskGroup
import app.editor.EditItem
import app.editor.item.CanvasView
import com.alibaba.fastjson.JSON
import crop.Mirror
import layoutparse.ElementParser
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
import splicing.SplicingLayout

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SplicingLayerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The first splicing of two photos, as LayoutViewModel reads editor_splicing/layout2.json. */
    private fun layoutOfTwo(): SplicingLayout {
        // use closes the asset stream even if reading throws.
        val text = app.assets.open("editor_splicing/layout2.json").use { it.readBytes().toString(Charsets.UTF_8) }
        // Only entry 0 of the "Layout" array is parsed, so every test sees the same two-image
        // layout.
        return ElementParser.parseSplicingLayout(JSON.parseObject(text).getJSONArray("Layout").getJSONObject(0))
    }

    /** A layer with one item per image of the layout, made as SplicingLoadObserver makes them. */
    private fun layer(layout: SplicingLayout): SplicingLayer = SplicingLayer(app, null).apply {
        setLayout(layout, false)
        layout.images.forEachIndexed { i, image ->
            val item = CanvasView(this, image)
            item.setPath(layout.paths[i])
            item.imageUri = Uri.parse("content://media/$i")
            items.add(item)
        }
    }

    private fun solid(color: Int, w: Int, h: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Delivers each preview task's bitmap to its item, as the task's executor would. */
    private fun load(layer: SplicingLayer, vararg bitmaps: Bitmap) {
        // Only valid after applyTransform has asked for photos; bitmaps[i] goes to the i-th child
        // task, whose callback is the item that asked.
        val group = layer.firstRequest as MultiTaskGroup<*>
        group.children.forEachIndexed { i, task ->
            (task as FilterTask).callback.onResult(EditItem(task).apply { bitmap = bitmaps[i] })
        }
    }

    private fun tap(layer: Layer<*, *>, x: Float, y: Float) =
        layer.onSingleTapUp(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, x, y, 0))

    private fun draw(layer: Layer<*, *>, w: Int, h: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { layer.draw(Canvas(it)) }

    @Test
    fun aSplicingLaysOutHitsAndDrawsEachPhotoInItsPlace() {
        val layer = layer(layoutOfTwo())
        // The 1080 x 1650 picture on a 540 px wide view: every layout unit is half a pixel.
        assertTrue(layer.applyTransform(540f, 825f, null, false))
        assertEquals(RectF(10f, 10f, 530f, 410f), layer.items[0].bounds)
        assertEquals(RectF(10f, 415f, 530f, 815f), layer.items[1].bounds)
        // A wide red and a tall blue bitmap go to items 0 and 1; the corner pixels checked below
        // show each fills its whole cell whatever its aspect.
        load(layer, solid(Color.RED, 300, 100), solid(Color.BLUE, 100, 300))

        // y 600 lies in item 1's band from 415 to 815.
        assertTrue(tap(layer, 270f, 600f))
        assertSame(layer.items[1], layer.selected)
        // The selected item reads state 8 and the other 32, the same pairing StickerLayerTest sees
        // for stickers.
        assertEquals(listOf(32, 8), layer.items.map { it.state })
        // The 5 px spacing between the photos is no photo's.
        assertFalse(tap(layer, 270f, 412f))
        assertNull(layer.selected)

        val pixels = draw(layer, 540, 825)
        assertEquals(Color.RED, pixels.getPixel(270, 200))
        assertEquals(Color.RED, pixels.getPixel(12, 12))
        assertEquals(Color.BLUE, pixels.getPixel(270, 600))
        assertEquals(Color.BLUE, pixels.getPixel(527, 812))
        // The spacing and the 10 px outer margin are left unpainted, so those pixels stay 0.
        assertEquals(0, pixels.getPixel(270, 412))
        assertEquals(0, pixels.getPixel(5, 5))
    }

    @Test
    fun onlyPhotosNotYetAskedForAreLoaded() {
        val layer = layer(layoutOfTwo())
        // With item 0 marked loaded, only item 1 gets a FilterTask: it carries item 1's URI and
        // has item 1 itself as its callback.
        layer.items[0].loaded = true
        assertTrue(layer.applyTransform(540f, 825f, null, false))
        val tasks = (layer.firstRequest as MultiTaskGroup<*>).children.map { it as FilterTask }
        assertEquals(listOf(Uri.parse("content://media/1")), tasks.map { it.imageUri })
        assertSame(layer.items[1], tasks[0].callback)
        // Asked once: a later layout needs no new load.
        assertFalse(layer.applyTransform(1080f, 1650f, null, false))
    }

    @Test
    fun aRestoredSplicingKeepsItsPhotosZoomAndMirrorWhereANewOneStartsAfresh() {
        // The saved item gets zoom 2 and a horizontal mirror before serialize writes it out as
        // JSON text.
        val saved = layer(layoutOfTwo()).apply { applyTransform(540f, 825f, null, false) }.items[0]
        saved.scaleX = 2f
        saved.scaleY = 2f
        saved.setMirror(Mirror.HORIZONTAL)
        val json = StringWriter().also { saved.serialize(JsonWriter(it)) }.toString()

        // Each pass builds a fresh layer. With needsLayout false the restored zoom and mirror
        // survive applyTransform. With it true, the item comes back at zoom 1 and no mirror. The
        // URI is the same either way.
        for (restored in listOf(true, false)) {
            val layer = layer(layoutOfTwo())
            layer.needsLayout = !restored
            layer.items[0].restore(JSON.parseObject(json), DeserializeContext.Preview)
            layer.applyTransform(540f, 825f, null, false)
            val item = layer.items[0]
            assertEquals(Uri.parse("content://media/0"), item.imageUri)
            assertEquals(if (restored) 2f else 1f, item.scaleX)
            assertEquals(if (restored) Mirror.HORIZONTAL else Mirror.NONE, item.mirror)
        }
    }

    /** A cover whose one editable slot (up to 12 characters) is centred 100 units down. */
    private fun cover(vararg extra: String): TextSlotController = TextSlotController(app, null).apply {
        // A 1080-unit-wide layout fitted to a 540 px view halves every unit, so the slot at X 540,
        // Y 200 lands at (270, 100), where the tests tap.
        splicingLayout = SplicingLayout(1).apply { width = 1080 }
        // Extra slots are appended after the editable one, so texts[0] is always the editable
        // slot.
        val slots = listOf("""{"Id": 1, "Color": "#00FF00", "TextSize": 80, "X": 540, "Y": 200, "MaxLength": 12, "Editable": true}""") + extra
        slots.forEach { splicingLayout.texts.add(ElementParser.parseText(JSON.parseObject(it))) }
        val full = RectF(0f, 0f, 540f, 400f)
        fitRect(full, full, full, false)
    }

    @Test
    fun aTextSlotTakesATextAndDrawsItInItsPlace() {
        val cover = cover()
        // The empty slot: a 40 px box whose baseline is at (270, 100).
        assertTrue(tap(cover, 270f, 80f))
        // The tap selects the slot and exposes its MaxLength of 12 as maxLength.
        assertEquals(12, cover.maxLength)
        cover.updateText("MMM")

        val pixels = draw(cover, 540, 400)
        var inSlot = 0
        var elsewhere = 0
        // Every pixel is checked: green ones must lie in a box around the slot, x 200..340 and y
        // 60..101 (one row past the baseline). More than 100 of them must lie there and none
        // elsewhere, so the text drew in its slot only.
        for (x in 0 until 540) for (y in 0 until 400) {
            if (pixels.getPixel(x, y) != Color.GREEN) continue
            if (x in 200..340 && y in 60..101) inSlot++ else elsewhere++
        }
        assertTrue(inSlot > 100)
        assertEquals(0, elsewhere)
    }

    @Test
    fun aTapOffTheEditableSlotsSelectsNoneAndTheTypedTextGoesNowhere() {
        // The fixed slot's Y of 600 halves to 300 px, and it has no Editable flag; taps at y 280
        // and 380, near it and below the editable slot, select nothing.
        val cover = cover("""{"Id": 2, "Text": "fixed", "Color": "#000000", "TextSize": 80, "X": 540, "Y": 600}""")
        assertFalse(tap(cover, 270f, 280f))
        assertFalse(tap(cover, 270f, 380f))
        cover.updateText("typed")
        // With no slot selected, updateText changes nothing: the editable slot's text stays null
        // and the fixed one keeps "fixed".
        assertEquals(listOf(null, "fixed"), cover.splicingLayout.texts.map { it.text })
    }
}

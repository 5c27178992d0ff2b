/*
 * Checks that each editor mode's layout assets (collage, poster, splicing, free) parse into the
 * expected models, and that the parsed shapes place themselves as expected. load reads an asset's
 * "Layout" array and hands each entry to the mode's parser. It stores each result in a
 * LayoutPageCollection under the id the parser read, and collages narrows load to the collage
 * files. Collage cells go through layOut, which resets a shape, bounds it and reads its corners
 * rounded to whole pixels, so percent coordinates compare exactly. The Robolectric runner supplies
 * the app's assets and the Android graphics types.
 */
package app.shape2

import android.graphics.PointF
import android.graphics.RectF
import android.util.JsonWriter
import android.view.InflateException
import app.layout.LayoutPageItem
import app.parser.ItemParser
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import layoutparse.ElementParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import poster.PosterHelper
import poster.PosterLayout
import shape.LayoutHelper
import shape.QuadrilateralShape
import shape.Shape
import shape.ShapeLayout
import splicing.SplicingLayout
import java.io.StringWriter

@RunWith(RobolectricTestRunner::class)
class LayoutParsingTest {
    /**
     * The application's AssetManager; every path given to it is relative to the assets root, with
     * no URL prefix.
     */
    private val assets = RuntimeEnvironment.getApplication().assets

    // as LayoutViewModel loads a mode's asset: the "Layout" list, each entry through the mode's
    // parser, keyed by the entry's id
    private fun <T> load(asset: String, parse: (JSONObject) -> T, id: (T) -> Int): LayoutPageCollection<T> {
        // Reads the whole asset as UTF-8; use closes the stream even when reading throws.
        val text = assets.open(asset).use { it.readBytes().toString(Charsets.UTF_8) }
        val entries = JSON.parseObject(text).getJSONArray("Layout")
        val layouts = LayoutPageCollection<T>()
        for (i in 0 until entries.size) {
            val item = parse(entries.getJSONObject(i))
            // The key comes from the parsed item, not the raw JSON, so it is whatever id the
            // parser read.
            layouts.put(id(item), item)
        }
        return layouts
    }

    /**
     * The asset is picked by photo count, so count 3 reads editor_layouts/layout3.json.
     */
    private fun collages(count: Int) =
        load("editor_layouts/layout$count.json", { LayoutHelper.parseLayout(it) }) { it.id }

    private fun assetExists(url: String) {
        assets.open(url.removePrefix("file:///android_asset/")).close()
    }

    // as CollageLoadObserver makes a cell: the shape is reset, then laid out in the collage's bounds
    private fun layOut(shape: Shape, width: Float, height: Float): List<PointF> {
        // Reset comes before setBounds, so the corners are computed from the shape's reset state
        // rather than from earlier bounds.
        shape.reset()
        shape.setBounds(0f, 0f, width, height, null)
        return corners(shape)
    }

    // to whole px: the layout files give thirds as 33.33 percent
    private fun corners(shape: Shape) =
        (shape as QuadrilateralShape).corners.map { PointF(Math.round(it.x).toFloat(), Math.round(it.y).toFloat()) }

    @Test
    fun collageOfThreePhotosParsesIntoCells() {
        val layouts = collages(3)
        assertEquals(3, layouts.size())
        val columns: ShapeLayout<Shape> = layouts.get(1)!!
        assertEquals(1, columns.layoutType)
        assertEquals(3, columns.quadrangles.size)
        // After the preview check, the middle column is laid out in 300 x 600: its left edge,
        // 33.33 percent of 300, is 99.99 and rounds to 100, and its right edge rounds to 200.
        assetExists(columns.assetUrl)
        // the middle column of three, in a 300 x 600 collage
        assertEquals(listOf(PointF(100f, 0f), PointF(200f, 0f), PointF(200f, 600f), PointF(100f, 600f)),
            layOut(columns.quadrangles[1], 300f, 600f))

        // The entry with id 3 has the file's other layout type, 2, again with three quadrangles.
        val paths = layouts.get(3)!!
        assertEquals(2, paths.layoutType)
        assertEquals(3, paths.quadrangles.size)
    }

    @Test
    fun posterOfThreePhotosParsesIntoItsPathsAndTexts() {
        val posters = load("editor_poster/layout3.json", PosterHelper::parseLayout) { it.id }
        assertEquals(2, posters.size())
        // valueAt takes the first stored entry by position, not by id.
        val poster: PosterLayout = posters.valueAt(0)
        assertEquals(1080, poster.width)
        assertEquals(1920, poster.height)
        assertEquals(3, poster.paths.size)
        // shapeCount is held as a String, hence the comparison with "3".
        assertEquals("3", poster.shapeCount)
        assertEquals(3, poster.images.size)
        assertEquals(listOf("Title", null), poster.texts.map { it.text })
        assertTrue(poster.texts[0].editable)
        // the cover the poster panel shows
        assetExists("file:///android_asset/editor_poster/layouts" + poster.folder + "/" + poster.file)

        // a path drawn in the poster's 1080 x 1920 lands halved in a 540 x 960 view
        val first = poster.paths[0]
        // Bounds of 540 x 960 are half the poster's 1080 x 1920, so the expected (30, 30, 510,
        // 290) is a path at (60, 60, 1020, 580) in poster coordinates.
        first.setBounds(0f, 0f, 540f, 960f, null)
        assertEquals(RectF(30f, 30f, 510f, 290f), first.getBounds())
        assertTrue(first.containsPoint(100f, 100f))
        // y 295 lies just below the path's bottom edge at 290, so the point is outside even though
        // x 100 is within.
        assertFalse(first.containsPoint(100f, 295f))
    }

    @Test
    fun splicingOfTwoPhotosParsesIntoPlacesDownTheImage() {
        val layouts = load("editor_splicing/layout2.json", ElementParser::parseSplicingLayout) { it.id }
        assertEquals(2, layouts.size())
        val withImage: SplicingLayout = layouts.get(1)!!
        assertEquals(2, withImage.paths.size)
        assertEquals(listOf(820, 1630), withImage.paths.map { it.position })
        assertEquals(2, withImage.images.size)
        // source is a full asset URL, while the background is a bare file name resolved under
        // editor_splicing/layouts2/.
        assetExists(withImage.source)
        // the background the splicing layer loads
        assets.open("editor_splicing/layouts2/" + withImage.backgroundName).close()

        val withColour: SplicingLayout = layouts.get(2)!!
        assertNull(withColour.backgroundName)
        assertEquals("#FFFFFF", withColour.backgroundColor)
    }

    @Test
    fun freeLayoutOfThreePhotosParsesIntoPlaces() {
        val layouts = load("editor_free/layout3.json", ItemParser::parseFreeLayout) { it.id }
        assertEquals(2, layouts.size())
        val page: LayoutPageItem = layouts.get(1)!!
        // The x positions compare exactly and sit a third apart: 16.67, 50 and 83.33. Rotations
        // alternate -10, 10, -10, and the scale stays 1.
        assertEquals(listOf(16.67f, 50f, 83.33f), page.shapes.map { it.x })
        assertEquals(listOf(-10f, 10f, -10f), page.shapes.map { it.rotate })
        assertEquals(listOf(1f, 1f, 1f), page.shapes.map { it.scale })
        assetExists(page.preview)
    }

    @Test
    fun innerBorderMovesOnlyTheEdgesBetweenCells() {
        // Entry 1 of the two-photo file is two columns, so in a 200 x 100 collage each cell starts
        // 100 wide.
        val columns = collages(2).get(1)!!
        val left = columns.quadrangles[0]
        val right = columns.quadrangles[1]
        layOut(left, 200f, 100f)
        layOut(right, 200f, 100f)
        // the edges that name a neighbor move in; the collage's outer edges stay
        left.setScaleY(10f)
        right.setScaleY(10f)
        // Traced: the left cell's right edge moves from 100 to 90 and the right cell's left edge
        // from 100 to 110, a gap of 20. x 0, x 200 and the top and bottom stay.
        assertEquals(listOf(PointF(0f, 0f), PointF(90f, 0f), PointF(90f, 100f), PointF(0f, 100f)), corners(left))
        assertEquals(listOf(PointF(110f, 0f), PointF(200f, 0f), PointF(200f, 100f), PointF(110f, 100f)), corners(right))
    }

    @Test
    fun quadrangleOfOtherThanFourPointsIsRefused() {
        // A raw entry is used so it can be altered before parsing; removeAt(3) drops the fourth
        // point of the first quadrangle, leaving three.
        val entry = JSON.parseObject(assets.open("editor_layouts/layout2.json").use { it.readBytes().toString(Charsets.UTF_8) })
            .getJSONArray("Layout").getJSONObject(0)
        entry.getJSONArray("Quadrangle").getJSONObject(0).getJSONArray("Point").removeAt(3)
        assertThrows(InflateException::class.java) { LayoutHelper.parseLayout(entry) }
    }

    @Test
    fun editedPosterTextSurvivesASavedProject() {
        // PosterBackgroundLayer saves its texts with serialize; LayerDocumentView reads them back
        val text = load("editor_poster/layout2.json", PosterHelper::parseLayout) { it.id }.get(1)!!.texts[0]
        // Only the text and its edited flag change; the other fields come from the poster file.
        text.text = "Hello"
        text.edited = true
        val out = StringWriter()
        // use closes the JsonWriter, which flushes it, so out holds the complete JSON object
        // before it is read.
        JsonWriter(out).use { text.serialize(it) }

        // Round trip through parseText: the edited text and flag come back, along with the
        // editable flag, the 20-character limit and x position 540 from the layout file.
        val restored = PosterHelper.parseText(JSON.parseObject(out.toString()))
        assertEquals("Hello", restored.text)
        assertTrue(restored.edited)
        assertTrue(restored.editable)
        assertEquals(20, restored.maxLength)
        assertEquals(540f, restored.posX)
    }
}

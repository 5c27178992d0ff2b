/*
 * Decodes each distinct LUT drawable id listed in FilterResources.DRAWABLES_BY_CATEGORY and checks
 * three things. Its side must be n·t, where t is the rounded cube root of the side and n is t².
 * Its pixels must not equal the identity table for that n. And they must differ from every LUT
 * decoded before it, so no two presets share a table.
 */
package app.filter.resources

import android.graphics.BitmapFactory
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import kotlin.math.cbrt
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterResourcesTest {
    @Test
    fun eachPresetHasItsOwnLutInTheEnginesFormat() {
        val resources = RuntimeEnvironment.getApplication().resources
        val seen = HashMap<List<Int>, String>()
        for (id in FilterResources.DRAWABLES_BY_CATEGORY.flatMap { it.asList() }.distinct()) {
            val name = resources.getResourceEntryName(id)
            // inScaled = false stops density scaling, so the width is the image file's own size.
            val lut = BitmapFactory.decodeResource(resources, id, BitmapFactory.Options().apply { inScaled = false })
            val side = lut.width
            // For example a 512 px side gives t = 8 and n = 64, and 64 · 8 = 512; a side not of
            // that form fails the next assertion.
            val t = cbrt(side.toDouble()).roundToInt()
            val n = t * t // levels per channel, t x t tiles of n x n
            assertEquals("$name is square, n * sqrt(n) a side", listOf(n * t, n * t), listOf(side, lut.height))
            val pixels = IntArray(side * side).also { lut.getPixels(it, 0, side, 0, 0, side, side) }.asList()
            // Maps a level 0..n-1 onto 0..255, so 0 gives 0 and n-1 gives 255.
            val level = { v: Int -> (v * 255f / (n - 1)).roundToInt() }
            val identity = List(side * side) { i ->
                val (x, y) = i % side to i / side
                // Red follows x within a tile, green follows y within a tile, and blue is the tile
                // index y/n·t + x/n, counted row by row over the t x t tiles.
                Color.rgb(level(x % n), level(y % n), level(y / n * t + x / n))
            }
            assertNotEquals("$name leaves colours as they are", identity, pixels)
            // put returns the name already stored for identical pixels, so a duplicate fails with
            // both names in the message.
            assertEquals("$name decodes as ${seen[pixels]}", null, seen.put(pixels, name))
        }
    }
}

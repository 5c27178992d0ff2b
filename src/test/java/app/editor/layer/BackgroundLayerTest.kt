/*
 * Draws a BackgroundLayer fitted to 400 x 200 into a new bitmap and checks three states in turn.
 * First a plain colour filling the area, then an image scaled to cover the whole area, then
 * transparent, which leaves the pixels at zero even with the image still set.
 */
package app.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundLayerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call draws into a new, fully transparent bitmap, so no pixels carry over between
     * checks.
     */
    private fun draw(layer: BackgroundLayer) =
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).also { layer.draw(Canvas(it)) }

    @Test
    fun theBackgroundShowsItsColourOrCoversTheCollageWithItsImageOrNothing() {
        val layer = BackgroundLayer(app, null)
        val full = RectF(0f, 0f, 400f, 200f)
        layer.fitRect(full, full, full, false)
        layer.setColor(Color.YELLOW)
        // The far corner is yellow, so the colour fills the whole area.
        assertEquals(Color.YELLOW, draw(layer).getPixel(399, 199))

        // a 100 x 100 image, red above green, covers 400 x 200: scaled 4, centred, so its middle half shows
        val image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            Canvas(this).drawRect(0f, 50f, 100f, 100f, Paint().apply { color = Color.GREEN })
        }
        layer.drawable = BitmapDrawable(app.resources, image)
        // Turns colour mode off so the drawable is drawn instead of the colour.
        layer.setColorMode(false)
        var pixels = draw(layer)
        // Scaled by 4, the image is 400 x 400 and is shifted up 100 to centre it. Its red/green
        // edge at image row 50 lands at 50 × 4 − 100 = 100, so y 95 is red and y 105 is green.
        assertEquals(Color.RED, pixels.getPixel(0, 0))
        assertEquals(Color.RED, pixels.getPixel(399, 95))
        assertEquals(Color.GREEN, pixels.getPixel(200, 105))

        layer.transparent = true
        pixels = draw(layer)
        // Transparent wins over the image: the middle pixel stays 0.
        assertEquals(0, pixels.getPixel(200, 100))
    }
}

package cropbox

import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The crop panel's frame: it keeps the chosen ratio, stays on the image and has a minimum size. */
@RunWith(RobolectricTestRunner::class)
class CropWindowTest {
    private val image = RectF(0f, 0f, 400f, 300f)

    @Test
    fun ratioGivesTheLargestCentredFrameAndCornerDragsKeepItInsideTheImage() {
        val window = CropWindow(40f)
        window.setRatio(Texture.Ratio11, image)
        assertEquals(RectF(50f, 0f, 350f, 300f), window.bounds)

        // Dragging the bottom-right corner: the opposite corner stays and the frame stays square.
        window.drag(CropWindow.RIGHT or CropWindow.BOTTOM, 250f, 280f, image)
        assertEquals(RectF(50f, 0f, 250f, 200f), window.bounds)
        // Past the image's edge the drag stops at it, still square.
        window.drag(CropWindow.RIGHT or CropWindow.BOTTOM, 900f, 900f, image)
        assertEquals(RectF(50f, 0f, 350f, 300f), window.bounds)
        // Below the minimum the frame stays at the minimum.
        window.drag(CropWindow.RIGHT or CropWindow.BOTTOM, 55f, 55f, image)
        assertEquals(RectF(50f, 0f, 90f, 40f), window.bounds)
        // With a ratio an edge alone can't be dragged.
        window.drag(CropWindow.RIGHT, 200f, 20f, image)
        assertEquals(RectF(50f, 0f, 90f, 40f), window.bounds)

        // Moved far off, it stops at the image's corner.
        window.moveBy(1000f, 1000f, image)
        assertEquals(RectF(360f, 260f, 400f, 300f), window.bounds)

        // Origin takes the image's own ratio: the whole image.
        window.setRatio(Texture.Origin, image)
        assertEquals(image, window.bounds)
        window.setRatio(Texture.Ratio169, image)
        assertEquals(RectF(0f, 37.5f, 400f, 262.5f), window.bounds)
    }

    @Test
    fun freeFrameMovesOneEdgeAtATimeWithinTheImage() {
        val window = CropWindow(40f)
        window.setRatio(Texture.Free, image)
        window.drag(CropWindow.LEFT, 100f, 150f, image)
        window.drag(CropWindow.TOP, 200f, -50f, image)
        window.drag(CropWindow.BOTTOM, 200f, 20f, image)
        assertEquals(RectF(100f, 0f, 400f, 40f), window.bounds)
    }
}

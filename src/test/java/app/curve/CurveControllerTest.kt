/*
 * Builds a CurveController whose callback only keeps the last three tables it was sent. The test
 * adds points to the red and RGB curves and checks the tables that dispatchCurves hands over.
 * Drawing and invalidation callbacks are empty, because no view is drawn.
 */
package app.curve

import android.graphics.Canvas
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the curves panel sends to the filter: one table per colour channel. */
@RunWith(RobolectricTestRunner::class)
class CurveControllerTest {
    private var red = IntArray(0)
    private var green = IntArray(0)
    private var blue = IntArray(0)

    private val controller = CurveController(
        CurveController.Style(0, 1f, 0, 1f, 0, 0, 0, 0, 1f),
        object : CurveController.Callback {
            override fun drawIndicator(canvas: Canvas, x: Float, y: Float) {}
            override fun onCurvesChanged(redCurve: IntArray, greenCurve: IntArray, blueCurve: IntArray) {
                red = redCurve; green = greenCurve; blue = blueCurve
            }
            override fun onInvalidate() {}
        })

    @Test
    fun eachChannelGetsItsOwnCurveWithTheRgbCurveOnTop() {
        // An untouched curve maps each of the 256 levels to itself.
        val identity = IntArray(256) { it }
        controller.dispatchCurves()
        assertArrayEquals(identity, red)
        assertArrayEquals(identity, blue)

        // A red point above the diagonal (y grows downwards) brightens red only.
        controller.curves[CurveController.CurveChannel.RED.ordinal].addPoint(CurvePoint(0.5f, 0.25f))
        controller.dispatchCurves()
        val redOnly = red
        // The point (0.5, 0.25) means output 0.75 with y downwards, so input 128 maps to about
        // 0.75 × 255 ≈ 191, within 1.
        assertEquals(191.0, redOnly[128].toDouble(), 1.0)
        assertArrayEquals(identity, green)

        // The RGB curve then applies after each channel's own curve.
        controller.curves[CurveController.CurveChannel.RGB.ordinal].addPoint(CurvePoint(0.5f, 0.75f))
        controller.dispatchCurves()
        val rgb = CurveController.curveTable(controller.curves[CurveController.CurveChannel.RGB.ordinal])
        // The RGB point (0.5, 0.75) lies below the diagonal, so it darkens the untouched green
        // channel.
        assertTrue(green[128] < 128)
        // Red is the RGB table applied to red's own table: for each input i, the output is
        // rgb[redOnly[i]].
        assertArrayEquals(IntArray(256) { rgb[redOnly[it]] }, red)
        // The end points stay pinned, so black and white map to themselves after both curves.
        assertEquals(0, red[0])
        assertEquals(255, red[255])

        // reset() drops the added points, so the next dispatch is the identity table again.
        controller.reset()
        controller.dispatchCurves()
        assertArrayEquals(identity, red)
    }
}

/*
 * Plain unit tests of ToneCurve. They cover the default-diagonal flag, how points are inserted and
 * rejected at or beyond the ends, and the natural spline's second derivatives for three points.
 */
package app.curve

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ToneCurveTest {

    @Test
    fun newCurveIsTheDefaultDiagonalUntilAPointIsAdded() {
        val curve = ToneCurve()
        assertTrue(curve.isDefaultCurve())

        // addPoint returns the index of the new point, here 1, right after the start point.
        assertEquals(1, curve.addPoint(CurvePoint(0.5f, 0.3f)))
        assertFalse(curve.isDefaultCurve())

        curve.reset()
        assertTrue(curve.isDefaultCurve())
    }

    @Test
    fun pointsStayOrderedByXAndOnlyInsideTheEnds() {
        val curve = ToneCurve()
        assertEquals(1, curve.addPoint(CurvePoint(0.6f, 0.2f)))
        // 0.3 is added after 0.6 and still lands at index 1, so the list stays sorted by x.
        assertEquals(1, curve.addPoint(CurvePoint(0.3f, 0.5f)))
        assertEquals(listOf(0.0f, 0.3f, 0.6f, 1.0f), curve.points.map { it.x })

        // An x equal to the start end or beyond 1.0 is rejected with -1, and the count stays at 4.
        assertEquals(-1, curve.addPoint(CurvePoint(0.0f, 0.5f)))
        assertEquals(-1, curve.addPoint(CurvePoint(1.2f, 0.5f)))
        assertEquals(4, curve.pointCount())
        // An index past the last point gives null rather than throwing.
        assertEquals(null, curve.getPoint(4))
    }

    @Test
    fun splineSecondDerivativesSolveTheNaturalSpline() {
        // With spacing 1 on both sides, the right side is (0−1) − (1−0) = −2, so (2/3)·y1'' = −2
        // gives y1'' = −3.
        val ps = arrayOf(CurvePoint(0f, 0f), CurvePoint(1f, 1f), CurvePoint(2f, 0f))
        // middle row: (1/6) y0'' + (2/3) y1'' + (1/6) y2'' = -2, with the ends at zero
        assertArrayEquals(doubleArrayOf(0.0, -3.0, 0.0), ToneCurve().computeSplineSecondDerivatives(ps), 1e-9)
    }
}

package util.shape

import android.graphics.RectF
import app.brush.BrushPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class StrokeSmootherTest {
    private fun point(x: Float, y: Float, width: Float) = BrushPoint(x, y).apply { this.width = width }

    /**
     * Drives the smoother as BrushLayer's pen does: the first move seeds it from the down point,
     * later moves shift it, the up point shifts it and advances it once more to reach the end;
     * each segment is sampled once per 10 px moved, plus one.
     */
    private fun smooth(points: List<BrushPoint>): List<BrushPoint> {
        val spline = StrokeSmoother()
        val samples = ArrayList<BrushPoint>()
        fun sample(from: BrushPoint, to: BrushPoint) {
            val step = 1.0 / ((hypot(to.x - from.x, to.y - from.y)).toInt() / 10 + 1)
            var t = 0.0
            while (t < 1.0) {
                samples.add(spline.evaluateAt(t))
                t += step
            }
        }
        val start = points[0]
        val first = points[1]
        spline.startPoint.set(start)
        val mid = BrushPoint()
        mid.set(spline.average(start.x, first.x), spline.average(start.y, first.y), spline.average(start.width, first.width))
        spline.endPoint.set(mid)
        spline.midPoint.set(spline.average(start.x, mid.x), spline.average(start.y, mid.y), spline.average(start.width, mid.width))
        spline.tempPoint.set(first)
        sample(start, first)
        for (i in 2 until points.size) {
            spline.shiftControlPoints(points[i])
            sample(points[i - 1], points[i])
        }
        spline.startPoint.set(spline.endPoint)
        spline.midPoint.set(spline.average(spline.tempPoint.x, spline.startPoint.x),
            spline.average(spline.tempPoint.y, spline.startPoint.y),
            spline.average(spline.tempPoint.width, spline.startPoint.width))
        spline.endPoint.set(spline.tempPoint)
        sample(points[points.size - 2], points.last())
        samples.add(spline.evaluateAt(1.0))
        return samples
    }

    @Test
    fun aStrokesPointsAreSmoothedIntoAPathThatRoundsItsCorners() {
        val points = listOf(point(0f, 0f, 10f), point(40f, 0f, 10f), point(40f, 40f, 10f), point(80f, 40f, 10f))
        val samples = smooth(points)
        val path = CurvePath()
        path.moveTo(samples[0].x, samples[0].y)
        samples.drop(1).forEach { path.lineTo(it.x, it.y) }

        // The path stays inside the points' box and ends on the last point.
        val bounds = RectF()
        path.computeBounds(bounds, true)
        assertTrue(bounds.toString(), bounds.left >= 0f && bounds.top >= 0f && bounds.right <= 80f && bounds.bottom <= 40f)
        assertEquals(80f, samples.last().x, 0.001f)
        assertEquals(40f, samples.last().y, 0.001f)
        // The corner at (40, 0) is cut: the curve passes near it, not through it.
        val nearest = samples.minOf { hypot(it.x - 40f, it.y - 0f) }
        assertTrue("nearest $nearest", nearest > 5f && nearest < 15f)
        // Every sample lies near the polyline of the points.
        samples.forEach { assertTrue("$it", minOf(it.y, 40f - it.y, hypot(it.x - 40f, 0f)) < 12f) }
    }

    @Test
    fun aShiftCurvesFromHalfwayToHalfwayOverTheRawPointWithALinearWidth() {
        val spline = StrokeSmoother()
        spline.tempPoint.set(0f, 0f, 10f)
        spline.shiftControlPoints(point(10f, 0f, 20f))
        spline.shiftControlPoints(point(20f, 10f, 40f))

        val from = spline.evaluateAt(0.0)
        val middle = spline.evaluateAt(0.5)
        val to = spline.evaluateAt(1.0)
        // from the halfway point (5, 0) over (10, 0) to the halfway point (15, 5)
        assertEquals(listOf(5f, 0f, 15f), listOf(from.x, from.y, from.width))
        assertEquals(listOf(10f, 1.25f, 22.5f), listOf(middle.x, middle.y, middle.width))
        assertEquals(listOf(15f, 5f, 30f), listOf(to.x, to.y, to.width))
    }
}

package app.curve

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path

/**
 * State and drawing of the curves panel's four tone curves (RGB, red, green, blue), each a
 * [ToneCurve] in normalised units with y growing downwards. [dispatchCurves] turns them into one
 * 256-entry table per colour channel: the channel's own curve first, then the RGB curve on top.
 */
class CurveController(val style: Style, val callback: Callback) {

    enum class CurveChannel { RGB, RED, GREEN, BLUE }

    /**
     * Colours and stroke widths of the frame, the grid and the four curves.
     */
    class Style(
        @JvmField val borderColor: Int,
        @JvmField val borderWidth: Float,
        @JvmField val gridColor: Int,
        @JvmField val gridWidth: Float,
        @JvmField val rgbCurveColor: Int,
        @JvmField val redCurveColor: Int,
        @JvmField val greenCurveColor: Int,
        @JvmField val blueCurveColor: Int,
        @JvmField val curveWidth: Float
    )

    interface Callback {
        fun drawIndicator(canvas: Canvas, x: Float, y: Float)
        fun onCurvesChanged(redCurve: IntArray, greenCurve: IntArray, blueCurve: IntArray)
        fun onInvalidate()
    }

    /**
     * One curve per channel, in [CurveChannel] order.
     */
    @JvmField
    var curves: Array<ToneCurve> = Array(4) { ToneCurve() }
    @JvmField
    var channel = CurveChannel.RGB
    /**
     * While set (the preview button is held), the curves are not drawn.
     */
    @JvmField
    var preview = false

    /** The point being dragged, or -1. */
    var selectedIndex = -1
    /** Set once a drag removed its point; the rest of that drag is ignored. */
    var pointRemoved = false
    var lastUpdateTime = 0L

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** Maps the normalised-times-view-size square into the inset drawing area. */
    val transform = Matrix()
    var viewWidth = 0f
    var viewHeight = 0f
    var indicatorRadius = 0f

    fun setChannel(channel: CurveChannel) {
        this.channel = channel
        selectedIndex = -1
        callback.onInvalidate()
    }

    /**
     * Puts every curve back to the straight default.
     */
    fun reset() {
        curves.forEach { it.reset() }
        selectedIndex = -1
        pointRemoved = false
        callback.onInvalidate()
    }

    /**
     * Draws curves[index] in the colour of channel and returns its control points.
     */
    fun drawCurve(canvas: Canvas, channel: CurveChannel, index: Int): Array<CurvePoint> {
        val curve = curves[index]
        val table = curveTable(curve)
        val path = Path()
        for (i in 0..255) {
            val x = i / 255f * viewWidth
            val y = (1f - table[i] / 255f) * viewHeight
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.transform(transform)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = style.curveWidth
        paint.color = when (channel) {
            CurveChannel.RGB -> style.rgbCurveColor
            CurveChannel.RED -> style.redCurveColor
            CurveChannel.GREEN -> style.greenCurveColor
            CurveChannel.BLUE -> style.blueCurveColor
        }
        canvas.drawPath(path, paint)
        return Array(curve.pointCount()) { i ->
            CurvePoint(curve.points[i].x * viewWidth, curve.points[i].y * viewHeight)
        }
    }

    /**
     * Sends the red, green and blue tables to the callback.
     */
    fun dispatchCurves() {
        val rgb = curveTable(curves[CurveChannel.RGB.ordinal])
        val red = curveTable(curves[CurveChannel.RED.ordinal])
        val green = curveTable(curves[CurveChannel.GREEN.ordinal])
        val blue = curveTable(curves[CurveChannel.BLUE.ordinal])
        callback.onCurvesChanged(
            IntArray(256) { rgb[red[it]] },
            IntArray(256) { rgb[green[it]] },
            IntArray(256) { rgb[blue[it]] }
        )
    }

    companion object {
        /** The order in which the RGB view draws the curves. */
        @JvmField
        val channelOrder = CurveChannel.values()

        /**
         * Output level (0..255) for each input level, read off the curve's natural cubic spline.
         * Left of the first point and right of the last one the curve is flat.
         */
        @JvmStatic
        fun curveTable(curve: ToneCurve): IntArray {
            val points = curve.points.toTypedArray()
            val second = curve.computeSplineSecondDerivatives(points)
            val table = IntArray(256)
            var k = 0
            for (i in 0..255) {
                val x = i / 255.0
                val y = when {
                    x <= points[0].x -> points[0].y.toDouble()
                    x >= points[points.size - 1].x -> points[points.size - 1].y.toDouble()
                    else -> {
                        while (x > points[k + 1].x) k++
                        val h = (points[k + 1].x - points[k].x).toDouble()
                        val a = (points[k + 1].x - x) / h
                        val b = (x - points[k].x) / h
                        a * points[k].y + b * points[k + 1].y +
                            ((a * a * a - a) * second[k] + (b * b * b - b) * second[k + 1]) * h * h / 6.0
                    }
                }
                // y grows downwards, so the top of the square is full output.
                table[i] = Math.round((1.0 - y) * 255.0).toInt().coerceIn(0, 255)
            }
            return table
        }
    }
}

/*
 * Holds the sorted control points of a tone curve and solves for the second derivatives of a
 * natural cubic spline through a given point array. The points list starts as the two endpoints
 * (0,1) and (1,0) from reset. Once two points exist, addPoint accepts only points strictly between
 * the current endpoints, so the endpoints stay fixed.
 */
package app.curve

class ToneCurve {
    val points = ArrayList<CurvePoint>()

    init {
        reset()
    }

    /**
     * Returns -1 when the point is rejected; otherwise it appends the point, re-sorts the list and
     * returns the point's new index.
     */
    fun addPoint(point: CurvePoint): Int {
        // With fewer than two points there are no endpoints yet, so reset's first two adds skip
        // this check.
        if (pointCount() > 1) {
            val firstX = points[0]
            val lastX = points[pointCount() - 1]
            val xValue = point.x
            if (xValue <= firstX.x || xValue >= lastX.x) {
                return -1
            }
        }

        points.add(point)
        points.sort()
        return points.indexOf(point)
    }

    fun isDefaultCurve(): Boolean {
        val n = pointCount()

        if (n != 2) {
            return false
        }

        return points[0].x == 0.0f && points[0].y == 1.0f &&
            points[1].x == 1.0f && points[1].y == 0.0f
    }

    fun reset() {
        points.clear()
        addPoint(CurvePoint(0.0f, 1.0f))
        addPoint(CurvePoint(1.0f, 0.0f))
    }

    // Solves the tridiagonal system for the second derivatives of a natural cubic spline.
    fun computeSplineSecondDerivatives(ps: Array<CurvePoint>): DoubleArray {
        val n = ps.size
        val mat = Array(n) { DoubleArray(3) }
        val bp = DoubleArray(n)
        val out = DoubleArray(n)

        // Natural boundary: these end rows have diagonal 1 and right side 0, so both end second
        // derivatives come out as 0.
        mat[0][1] = 1.0
        mat[n - 1][1] = 1.0
        // For x = 0, 0.5, 1 and y = 1, 0.5, 0, diff1 and diff3 are 0.5 and bp[1] = -1 - (-1) = 0,
        // so a straight line gets all-zero second derivatives.
        for (i in 1 until n - 1) {
            val diff1 = (ps[i].x - ps[i - 1].x).toDouble()
            val diff2 = (ps[i + 1].x - ps[i - 1].x).toDouble()
            val diff3 = (ps[i + 1].x - ps[i].x).toDouble()
            val diff4 = ps[i + 1].y - ps[i].y
            val diff5 = ps[i].y - ps[i - 1].y
            mat[i][0] = diff1 * 0.16666666666666666
            mat[i][1] = diff2 * 0.3333333333333333
            mat[i][2] = 0.16666666666666666 * diff3
            bp[i] = (diff4 / diff3) - (diff5 / diff1)
        }

        // Forward elimination without pivoting; x values must strictly increase, or a zero gap
        // turns these divisions into division by zero.
        for (i in 1 until n) {
            val div = mat[i][0] / mat[i - 1][1]
            mat[i][1] = mat[i][1] - (mat[i - 1][2] * div)
            bp[i] = bp[i] - (div * bp[i - 1])
        }

        // Back substitution from the last row up to row 0.
        out[n - 1] = bp[n - 1] / mat[n - 1][1]
        for (i in n - 2 downTo 0) {
            out[i] = (bp[i] - (mat[i][2] * out[i + 1])) / mat[i][1]
        }
        return out
    }

    fun pointCount(): Int = points.size

    fun getPoint(n: Int): CurvePoint? =
        if (n >= points.size) null else points[n]
}

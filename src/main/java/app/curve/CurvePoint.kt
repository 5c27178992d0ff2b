package app.curve

/** One control point of a [ToneCurve]; points order by x. */
data class CurvePoint(val x: Float, val y: Float) : Comparable<CurvePoint> {
    override fun compareTo(other: CurvePoint): Int = x.compareTo(other.x)
}

package app.curve

/** One control point of a [ToneCurve], moved in place while the curves view drags it; points order by x. */
data class CurvePoint(var x: Float, var y: Float) : Comparable<CurvePoint> {
    override fun compareTo(other: CurvePoint): Int = x.compareTo(other.x)
}

/*
 * Holds three optional per-channel curve arrays and four colors, each defaulting to a color with
 * alpha 128.
 */
package app.filter

import android.graphics.Color

class CurveSettings(
    var redCurve: IntArray? = null,
    var greenCurve: IntArray? = null,
    var blueCurve: IntArray? = null,
    var colorGray: Int = Color.argb(128, 200, 200, 200),
    var colorRed: Int = Color.argb(128, 200, 0, 0),
    var colorGreen: Int = Color.argb(128, 0, 200, 0),
    var colorBlue: Int = Color.argb(128, 0, 0, 200)
)

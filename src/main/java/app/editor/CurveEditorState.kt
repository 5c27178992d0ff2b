package app.editor

import android.graphics.Color

import app.curve.CurveController
import app.curve.ToneCurve
import app.filter.FilterParameters

/**
 * Editor state for the Curve tool.
 * Holds the tone curve points and the currently selected curve channel.
 */
class CurveEditorState {
    var settings: FilterParameters = FilterParameters()
    var curveType: CurveController.CurveChannel = CurveController.CurveChannel.RGB
    /**
     * Null until curve points are assigned.
     */
    var curvePoints: Array<ToneCurve?>? = null
    var selectedIndex = -1
    /**
     * All four colours use alpha 128 of 255, so they are drawn half transparent.
     */
    val lineColor = Color.argb(128, 200, 200, 200)
    val redColor = Color.argb(128, 200, 0, 0)
    val greenColor = Color.argb(128, 0, 200, 0)
    val blueColor = Color.argb(128, 0, 0, 200)
}

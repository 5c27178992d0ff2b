/*
 * Concrete filter settings on a 0 to 100 scale that add lookup, sketch, radius, touch point, grain
 * and curve values to the base type. copy builds a separate instance with cloned curve arrays.
 * writeJson writes the values as one named JSON object.
 */
package app.filter

import android.util.JsonWriter
import app.filter.base.FilterEffect
import java.io.IOException

class FilterParameters : BaseFilterParameters(
    filterId = FilterEffect.FilterType.ORIGINAL,
    maxValue = 100f,
    minValue = 0f
) {
    var lut = 0
    var useSketch = false
    var colorSketch = false
    var radius = 0f
    var gradientRadius = 0f
    var touchX = -1f
    var touchY = -1f
    var grainSize = 0f
    var amountSize = 0f
    /**
     * Each instance starts with its own CurveSettings whose arrays are null.
     */
    var curve = CurveSettings()
    var curveStrength = 0f

    /** A copy of every value, for a panel to change while the history keeps this one as it was. */
    fun copy(): FilterParameters = FilterParameters().also {
        it.filterId = filterId
        it.maxValue = maxValue
        it.minValue = minValue
        it.intensity = intensity
        it.lut = lut
        it.useSketch = useSketch
        it.colorSketch = colorSketch
        it.radius = radius
        it.gradientRadius = gradientRadius
        it.touchX = touchX
        it.touchY = touchY
        it.grainSize = grainSize
        it.amountSize = amountSize
        // The ?. skips clone for a null array, so a null curve stays null in the copy. The four
        // colors are ints and are copied by value.
        it.curve = CurveSettings(curve.redCurve?.clone(), curve.greenCurve?.clone(), curve.blueCurve?.clone(),
            curve.colorGray, curve.colorRed, curve.colorGreen, curve.colorBlue)
        it.curveStrength = curveStrength
    }

    /**
     * Writes a name first, so the caller must already have begun an enclosing object on writer.
     * Both objects opened here are closed before returning. An IOException from any write
     * propagates and leaves them open.
     */
    @Throws(IOException::class)
    fun writeJson(writer: JsonWriter) {
        writer.name("PARAMETER")
        writer.beginObject()
        writer.name("filterId").value(filterId.id)
        writer.name("intensity").value(intensity)
        writer.name("maxValue").value(maxValue)
        writer.name("minValue").value(minValue)
        // This key is spelled with a capital L, unlike the others, and a reader must match it
        // exactly.
        writer.name("Lut").value(lut)
        writer.name("useSketch").value(useSketch)
        writer.name("colorSketch").value(colorSketch)
        writer.name("radius").value(radius)
        writer.name("gradientRadius").value(gradientRadius)
        writer.name("touchX").value(touchX)
        writer.name("touchY").value(touchY)
        writer.name("grainSize").value(grainSize)
        writer.name("amountSize").value(amountSize)
        // Only the three curve arrays go under curve. A null array omits its key entirely, while
        // an empty array still writes an empty list.
        writer.name("curve")
        writer.beginObject()
        curve.redCurve?.let {
            writer.name("r")
            writer.beginArray()
            // Each int becomes its own object, so a redCurve of [0, 255] writes
            // "r":[{"value":0},{"value":255}].
            it.forEach { value ->
                writer.beginObject().apply {
                    name("value").value(value)
                }.endObject()
            }
            writer.endArray()
        }
        curve.greenCurve?.let {
            writer.name("g")
            writer.beginArray()
            it.forEach { value ->
                writer.beginObject().apply {
                    name("value").value(value)
                }.endObject()
            }
            writer.endArray()
        }
        curve.blueCurve?.let {
            writer.name("b")
            writer.beginArray()
            it.forEach { value ->
                writer.beginObject().apply {
                    name("value").value(value)
                }.endObject()
            }
            writer.endArray()
        }
        writer.endObject()
        writer.endObject()
    }
}

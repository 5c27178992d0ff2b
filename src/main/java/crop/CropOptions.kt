/*
 * A mutable holder of crop settings with no logic of its own, extending BaseFilterParameters; its
 * rects start as all-zero RectF and its matrix as identity.
 */
package crop

import android.graphics.Matrix
import android.graphics.RectF
import app.filter.BaseFilterParameters

class CropOptions : BaseFilterParameters() {
    var imagePath: String? = null

    var quality: Int = 230

    var width: Float = 720F
    var height: Float = 720F
    var scaleX: Float = 1.0F
    var scaleY: Float = 1.0F
    var rotation: Float = 0F
    var flags: Int = 0

    var bounds: RectF = RectF()
    var cropBounds: RectF = RectF()

    var layers: MutableList<DrawStroke> = mutableListOf()

    var matrix: Matrix = Matrix()
}

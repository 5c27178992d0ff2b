/*
 * Layer state for a drawing-style edit: an EditType tag, a list of DrawStroke items, and drawing,
 * size and scale settings, each mutable with a default.
 */
package app.editor

import android.graphics.RectF

import app.editor.EditHistory.EditType
import app.filter.BaseFilterParameters

import crop.DrawStroke

class EditableLayer : BaseFilterParameters() {
    var editType: EditType = EditType.ORIGIN

    val items: MutableList<DrawStroke> = ArrayList()
    var opacity: Float = 0f
    var brushSize: Float = 10f
    var blendMode: Int = 0
    var canvasWidth: Float = 720f
    var canvasHeight: Float = 1080f
    var scaleX: Float = 1f
    var scaleY: Float = 1f
    var rotationDegrees: Int = 0
    var label: String = ""
    var bounds: RectF = RectF()

    /**
     * Replaces the contents, not the list itself, so items stays the same list instance.
     */
    fun setItems(list: List<DrawStroke>) {
        items.clear()
        items.addAll(list)
    }
}

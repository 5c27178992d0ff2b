package util

import android.graphics.Paint
import com.fenvaro.lib.photos.editor.R

/**
 * The eight outline strokes of the cutout background panel, one entry per stroke in each array:
 * the preview icon, the paint style and the width in dp. Width 0 draws no outline.
 */
object StrokeStyles {
    @JvmField
    val strokeIds = R.drawable.editor_ic_text_stroke.let { intArrayOf(it, it, it, it, it, it, it, it) }

    @JvmField
    val strokeStyles = arrayOf(
        Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL, Paint.Style.STROKE,
        Paint.Style.FILL, Paint.Style.FILL, Paint.Style.STROKE, Paint.Style.STROKE
    )

    @JvmField
    val strokeWidths = intArrayOf(0, 3, 3, 2, 5, 5, 3, 5)
}

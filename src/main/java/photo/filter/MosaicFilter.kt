package photo.filter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import app.editor.EditSession
import app.filter.base.EditorFilterManager

/**
 * The mosaic brush of an edit session: the session's mosaic filter is drawn into the bitmap along
 * its strokes, and an eraser stroke takes it off again.
 */
class MosaicFilter {
    private val tag = "MosaicFilter"

    /**
     * Draws into the given bitmap and returns that same instance; without a mosaic filter or a
     * stroke layer the bitmap comes back unchanged.
     */
    fun applyMosaic(stepItem: EditSession, bitmap: Bitmap, filterManager: EditorFilterManager): Bitmap {
        val parameters = stepItem.currentLayer ?: return bitmap
        val layer = stepItem.layer ?: return bitmap
        try {
            // The filter runs on a copy, or a downloaded pattern (the layer's label) is stretched
            // over it as the panel's preview does; the strokes decide where the copy shows.
            val mosaic = bitmap.copy(bitmap.config, true)
            val pattern = if (layer.label.isEmpty()) null else BitmapFactory.decodeFile(layer.label)
            if (pattern == null) {
                filterManager.processWithParameter(parameters, mosaic)
            } else {
                val scale = Math.max(bitmap.width / pattern.width.toFloat(), bitmap.height / pattern.height.toFloat())
                Canvas(mosaic).drawBitmap(pattern, Matrix().apply { setScale(scale, scale) }, null)
                pattern.recycle()
            }

            // The strokes were recorded on the view; canvasHeight holds the image's width there and
            // canvasWidth its height, as the mosaic panel stores them.
            val matrix = Matrix()
            matrix.postScale(bitmap.width / layer.canvasHeight, bitmap.height / layer.canvasWidth)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.style = Paint.Style.STROKE
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeJoin = Paint.Join.ROUND
            val eraser = Paint(paint)
            eraser.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

            val canvas = Canvas(bitmap)
            val level = canvas.saveLayer(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), null)
            // In their stored order: a later eraser stroke clears an earlier brush stroke.
            for (stroke in layer.items) {
                val path = Path()
                stroke.lineImagePath.transform(matrix, path)
                val strokePaint = if (stroke.drawMode == 1) paint else eraser
                strokePaint.strokeWidth = stroke.size * matrix.mapRadius(1f)
                canvas.drawPath(path, strokePaint)
            }
            canvas.drawBitmap(mosaic, 0f, 0f, maskPaint)
            canvas.restoreToCount(level)
            mosaic.recycle()
        } catch (e: OutOfMemoryError) {
            Log.e(tag, "OutOfMemoryError e=$e")
        }
        return bitmap
    }
}

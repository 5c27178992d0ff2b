/*
 * Writes a processed copy of a bitmap back onto the original, but only along the session layer's
 * brush strokes. applySmoothing copies the input, hands the copy to filterManager with the current
 * layer, builds a stroke mask in an offscreen layer on the original, and draws the copy through
 * that mask with SRC_IN. The input bitmap is changed in place and returned, and the copy is
 * recycled first.
 */
package photo.filter

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import app.editor.EditSession
import app.filter.BaseFilterParameters
import app.filter.base.EditorFilterManager

class SmootherFilter: BaseFilterParameters() {
    private val TAG = "SmootherFilter"
    fun applySmoothing(stepItem: EditSession, bitmap: Bitmap, filterManager: EditorFilterManager): Bitmap {
        try {
            // Mutable copy for the filter pass. If there is no current layer, it is recycled
            // untouched and the input comes back unchanged.
            val mBackBitmap = bitmap.copy(bitmap.config, true)

            stepItem.currentLayer?.also {
                filterManager.processWithParameter(it, mBackBitmap)
                val layer = stepItem.layer!!
                val transparentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                transparentPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeJoin = Paint.Join.ROUND
                paint.style = Paint.Style.STROKE
                val bitmapHeight = bitmap.height
                val bitmapWidth = bitmap.width

                val maskCanvas = Canvas(bitmap)
                val left = 0
                val top = 0
                var right = bitmap.width
                var bottom = bitmap.height
                run {
                    // The X scale divides the bitmap width by layer.canvasHeight, and the Y scale
                    // divides the height by canvasWidth; for example, 2000 over 1000 gives 2.
                    val scaleX = bitmapWidth / layer.canvasHeight
                    val scaleY = bitmapHeight / layer.canvasWidth
                    // The blur radius grows with scale: a scale of 2 and a brushSize of 10 give a
                    // 20-pixel feather on every stroke.
                    paint.maskFilter = BlurMaskFilter(
                        scaleX.toFloat() * layer.brushSize,
                        BlurMaskFilter.Blur.NORMAL
                    )
                    val matrix = Matrix()
                    matrix.postScale(scaleX.toFloat(), scaleY.toFloat())
                    val rectF = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

                    // Offscreen layer over the full bitmap, so the mask and the clipped copy
                    // combine only with each other before restore composites them onto bitmap.
                    val layerSaveLevel2 = maskCanvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG)
                    for (cs in layer.items!!) {
                        // Only draw mode 1 strokes add to the mask; strokes in other modes are
                        // skipped.
                        if (cs.drawMode == 1) {
                            paint.strokeWidth = cs.size!!
                            // The stroke is scaled into a copy, so the stored path stays as drawn
                            // for the next application.
                            val path = Path()
                            cs.lineImagePath.transform(matrix, path)
                            maskCanvas.drawPath(path, paint)
                        }
                    }
                    if (!mBackBitmap.isRecycled()) {
                        // SRC_IN keeps the processed copy only where the strokes left alpha, so
                        // pixels outside the strokes stay original.
                        maskCanvas.drawBitmap(mBackBitmap, Matrix(), transparentPaint)
                    }
                    maskCanvas.restoreToCount(layerSaveLevel2)
                }
            }

            // Recycling frees the copy's pixel memory without waiting for garbage collection.
            if (mBackBitmap != null && !mBackBitmap.isRecycled()) {
                mBackBitmap.recycle()
            }

        } catch (e: OutOfMemoryError) {
            // Only OutOfMemoryError is caught, and the input is then returned as it stands,
            // possibly partly drawn. A null layer, items list or stroke size throws a
            // NullPointerException that escapes this method.
            Log.e(
                TAG,
                "OutOfMemoryError e=$e")
        }

        return bitmap
    }
}

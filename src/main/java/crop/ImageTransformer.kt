/*
 * Builds one Android Matrix that perspective-skews, straightens, scales, mirrors and recenters an
 * image, and can draw a Bitmap through it. In renderBitmap, computeFitBounds picks an output size,
 * computeMatrix builds the transform for that size, and scaleBoundsToFit can resize the output to
 * the crop rectangle and shift the matrix onto it. computeFitBounds and computeMatrix both reset
 * and reuse the shared matrix field, so each call overwrites what the last one left. savedMatrix
 * keeps a copy of the latest computeMatrix result.
 */
package crop

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import app.filter.BaseFilterParameters
import java.util.Objects

class ImageTransformer
constructor(
    var rotation: Rotation = Rotation.ZERO,
    var mirror: Mirror = Mirror.NONE,
    var sourceBounds: RectF = UNIT_RECT,
    var targetBounds: RectF = UNIT_RECT,
    var matrix: Matrix = Matrix(),
    var savedMatrix: Matrix = Matrix(),
    var cropRect: RectF = RectF()
) :
    BaseFilterParameters() {

    var straighten: Float = 0F
    // Only computeMatrix, which stores the scale it chose, and reset write this.
    var scale: Float = 1.0F
    // These are whole-number percents of width (percentX) and height (percentY); integer division
    // truncates, e.g. 3% of 50 px is 1 px.
    @JvmField var percentX: Int = 0
    @JvmField var percentY: Int = 0

    // Returns null for null input, and null if createBitmap throws OutOfMemoryError, which is
    // caught after a GC hint.
    fun renderBitmap(bitmap: Bitmap?, fixOutBounds: Boolean): Bitmap? {
        if (bitmap == null)
            return null
        var transformed: Bitmap? = null
        try {
            val width: Int = bitmap.width
            val height: Int = bitmap.height
            var outBounds: RectF = computeFitBounds(width, height)
            val outWidth = outBounds.width().toInt()
            val outHeight = outBounds.height().toInt()
            computeMatrix(RectF(0f, 0f, width.toFloat(), height.toFloat()),
                RectF(0f, 0f, outWidth.toFloat(), outHeight.toFloat()))
            // m is the matrix object itself, so the shift that scaleBoundsToFit adds is what
            // drawBitmap uses.
            val m = matrix
            if (fixOutBounds)
                outBounds = scaleBoundsToFit(m, outBounds)
            transformed = Bitmap.createBitmap(
                outBounds.width().toInt(), outBounds.height().toInt(), bitmap.config)
            val canvas = Canvas(transformed)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            paint.isDither = true
            canvas.drawBitmap(bitmap, m, paint)
        } catch (err: OutOfMemoryError) {
            System.gc()
        }
        return transformed
    }

    fun computeMatrix(imageBounds: RectF, canvasBounds: RectF): Matrix {
        matrix.reset()
        // displayBounds is the canvas's bounding box after straightening, e.g. about 141x141 for a
        // 100x100 canvas at 45 degrees.
        matrix.postRotate(straighten, canvasBounds.centerX(), canvasBounds.centerY())
        val displayBounds = RectF()
        matrix.mapRect(displayBounds, canvasBounds)

        // Maps the image corners onto a skewed quad for the perspective percentages.
        val distances: FloatArray
        val w = imageBounds.width().toInt()
        val h = imageBounds.height().toInt()
        distances = FloatArray(8)
        val startX = 0f
        val startY = 0f
        var offset = 0
        // Source corners run top-left, top-right, bottom-right, bottom-left.
        distances[offset++] = startX
        distances[offset++] = startY
        val endX = w.toFloat()
        val endY = h.toFloat()
        distances[offset++] = endX
        distances[offset++] = startY
        distances[offset++] = endX
        distances[offset++] = endY
        distances[offset++] = startX
        distances[offset++] = endY
        val vertical = h * percentY / 100
        val horizontal = w * percentX / 100
        // E.g. w=100, h=80, percentX=10, percentY=0 gives horizontal 10 and target corners (0,0),
        // (110,-10), (110,90), (0,80), which spreads the right edge.
        val distances1: FloatArray?
        if (vertical >= 0 && horizontal >= 0) {
            distances1 = FloatArray(8)
            offset = 0
            distances1[offset++] = 0f
            distances1[offset++] = 0f
            distances1[offset++] = (w + horizontal).toFloat()
            distances1[offset++] = (0 - horizontal).toFloat()
            distances1[offset++] = (w + vertical + horizontal).toFloat()
            distances1[offset++] = (h + vertical + horizontal).toFloat()
            distances1[offset++] = (0 - vertical).toFloat()
            distances1[offset++] = (h + vertical).toFloat()
        } else if (vertical >= 0 && horizontal < 0) {
            distances1 = FloatArray(8)
            offset = 0
            distances1[offset++] = 0f
            distances1[offset++] = (0 + horizontal).toFloat()
            distances1[offset++] = w.toFloat()
            distances1[offset++] = 0f
            distances1[offset++] = (w + vertical).toFloat()
            distances1[offset++] = (h + vertical).toFloat()
            distances1[offset++] = (0 - vertical).toFloat()
            distances1[offset++] = (h + vertical - horizontal).toFloat()
        } else if (vertical < 0 && horizontal >= 0) {
            distances1 = floatArrayOf(vertical.toFloat(), 0f,
                (w - vertical + horizontal).toFloat(), (0 - horizontal).toFloat(),
                (w + horizontal).toFloat(), (h + horizontal).toFloat(), 0f,
                h.toFloat())
        } else if (vertical < 0 && horizontal < 0)
            distances1 = floatArrayOf(vertical.toFloat(), (0 + horizontal).toFloat(),
                (w - vertical).toFloat(), 0f, w.toFloat(), h.toFloat(), 0f,
                (h - horizontal).toFloat())
        else
            distances1 = null
        if (distances1 != null)
            // setPolyToPoly replaces the matrix contents, so the first rotation only shaped
            // displayBounds.
            matrix.setPolyToPoly(distances, 0, distances1, 0, 4)
        matrix.postRotate(straighten, imageBounds.centerX(), imageBounds.centerY())
        val scaleX = displayBounds.width() / imageBounds.width()
        val scaleY = displayBounds.height() / imageBounds.height()
        // Taking the larger ratio makes the image cover the display box on both axes.
        val mScale = if (scaleX < scaleY) scaleY else scaleX
        scale = mScale
        matrix.postScale(mScale, mScale, imageBounds.centerX(), imageBounds.centerY())
        val cx = imageBounds.centerX()
        val cy = imageBounds.centerY()
        // After a quarter turn the image axes are swapped on screen, so horizontal and vertical
        // mirroring trade places; this is the only place rotation is used.
        val effectiveMirror = if (mirror == Mirror.HORIZONTAL
            && (rotation.value() == 90 || rotation.value() == 270))
            Mirror.VERTICAL
        else if (mirror == Mirror.VERTICAL
            && (rotation.value() == 90 || rotation.value() == 270))
            Mirror.HORIZONTAL
        else mirror
        when (effectiveMirror) {
            Mirror.HORIZONTAL ->
                matrix.postScale(-1f, 1f, cx, cy)
            Mirror.VERTICAL ->
                matrix.postScale(1f, -1f, cx, cy)
            Mirror.BOTH -> {
                matrix.postScale(1f, -1f, cx, cy)
                matrix.postScale(-1f, 1f, cx, cy)
            }
            else -> {
            }
        }
        val dx = displayBounds.centerX() - imageBounds.centerX()
        val dy = displayBounds.centerY() - imageBounds.centerY()
        matrix.postTranslate(dx, dy)
        // savedMatrix keeps this result after matrix is next overwritten.
        savedMatrix.set(matrix)
        return matrix
    }

    // Shrinks the native rect about its center until its straightened bounding box fits the native
    // size. E.g. 100x50 at 90 degrees rotates to 50x100, giving ratios 0.5 and 2, so a scale of
    // 1/2 yields (25,12.5)-(75,37.5).
    fun computeFitBounds(nativeWidth: Int, nativeHeight: Int): RectF {
        matrix.reset()
        val centerBounds = RectF(0f, 0f, nativeWidth.toFloat(), nativeHeight.toFloat())
        matrix.setRotate(straighten, centerBounds.centerX(), centerBounds.centerY())
        val rotatedOutBounds = RectF()
        matrix.mapRect(rotatedOutBounds, centerBounds)
        matrix.reset()
        val scaleX = rotatedOutBounds.width() / centerBounds.width()
        val scaleY = rotatedOutBounds.height() / centerBounds.height()
        val s = if (scaleX < scaleY) scaleY else scaleX
        val scale = 1 / s
        matrix.postScale(scale, scale, centerBounds.centerX(), centerBounds.centerY())
        matrix.mapRect(rotatedOutBounds, centerBounds)
        return rotatedOutBounds
    }

    // Scales targetBounds from the origin by the larger rotateBounds-to-sourceBounds ratio, then
    // shifts filter so the result's top-left is (0,0). E.g. source 1000x500, target
    // (100,50)-(600,300) and rotateBounds 2000x1000 give (200,100)-(1200,600) and a (-200,-100)
    // shift.
    fun scaleBoundsToFit(filter: Matrix, rotateBounds: RectF): RectF {
        val scaledOutBounds = RectF(targetBounds)
        val scaleX = rotateBounds.width() / sourceBounds.width()
        val scaleY = rotateBounds.height() / sourceBounds.height()
        val s = if (scaleX < scaleY) scaleY else scaleX
        val scaling = Matrix()
        scaling.setScale(s, s)
        scaling.mapRect(scaledOutBounds, targetBounds)
        filter.postTranslate(-scaledOutBounds.left, -scaledOutBounds.top)
        return scaledOutBounds
    }

    // RectF is compared by value; scale and the matrices don't count.
    fun hasChanges(): Boolean {
        var dirty: Boolean = sourceBounds != targetBounds || rotation != Rotation.ZERO
                || straighten != 0f || mirror != Mirror.NONE
        if (!dirty) {
            dirty = percentX != 0 || percentY != 0
        }
        return dirty
    }

    fun setBounds(srcBounds: RectF?, destBounds: RectF?) {
        // Copies both rects so the caller's later edits don't leak in; a null argument throws from
        // !!.
        sourceBounds = RectF(srcBounds!!.left, srcBounds.top, srcBounds.right, srcBounds.bottom)
        targetBounds = RectF(destBounds!!.left, destBounds.top, destBounds.right, destBounds.bottom)
    }

    // Here view becomes sourceBounds and crop becomes targetBounds; matrix, savedMatrix and
    // cropRect are left as they are.
    fun reset(crop: RectF, view: RectF) {
        straighten = 0F
        percentX = 0
        percentY = 0
        rotation = Rotation.ZERO
        mirror = Mirror.NONE
        scale = 1F
        sourceBounds = RectF(view.left, view.top, view.right, view.bottom)
        targetBounds = RectF(crop.left, crop.top, crop.right, crop.bottom)
    }

    override fun toString(): String {
        // No textual description is produced.
        if (mirror != null) {
            rotation.value()
            Objects.toString(targetBounds)
            mirror.value()
        }
        return ""
    }

    companion object {

        /**
         * One shared mutable instance is the default for both bounds, so a transformer built with
         * defaults holds it in both fields until setBounds or reset replaces them.
         */
        var UNIT_RECT = RectF(0f, 0f, 1f, 1f)
    }
}

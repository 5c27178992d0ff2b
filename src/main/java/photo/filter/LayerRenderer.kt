/*
 * Composites an effect image onto a background bitmap in place, then lets brush strokes bring back
 * parts of the untouched background. renderOverlay loads the image named by the session's
 * effectConfig through the given Glide request. It scales, offsets and rotates that image into the
 * rectangle mapped from effectConfig.bounds and blends it with the blendModes entry chosen by
 * effectConfig.flags. When effectConfig has layers, the strokes build a coverage mask in an
 * offscreen layer, and a snapshot of the background taken before the overlay is drawn back through
 * that mask.
 */
package photo.filter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import app.editor.EditSession
import app.filter.BaseFilterParameters
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import crop.DrawStroke
import imaging.ImageRequestOptions

class LayerRenderer(context: Context) : BaseFilterParameters() {
    /**
     * Indexed by effectConfig.flags: 0 draws with no transfer mode (plain source-over), and 1 to 6
     * pick the Porter-Duff mode named beside each entry. Any other flag value throws an index
     * exception.
     */
    private val blendModes: Array<Xfermode?> = arrayOf(
        null,  //none
        PorterDuffXfermode(PorterDuff.Mode.SCREEN), //screen
        PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),  //lighten
        PorterDuffXfermode(PorterDuff.Mode.DARKEN), //darken
        PorterDuffXfermode(PorterDuff.Mode.OVERLAY), //overlay
        PorterDuffXfermode(PorterDuff.Mode.ADD), //add
        PorterDuffXfermode(PorterDuff.Mode.MULTIPLY) //multiply
    )
    private var requestOptions: ImageRequestOptions? = null
    /**
     * Holds the application context, so keeping it here does not keep the passed context, such as
     * an activity, alive.
     */
    private val loaderContext: Context = context.applicationContext

    fun renderOverlay(
        backBitmap: Bitmap?,
        stepItems: EditSession,
        previewGlideReqBuilder: RequestBuilder<Bitmap>
    ) {
        val effectConfig = stepItems.effectConfig
        if (effectConfig != null && effectConfig.imagePath != null) {
            // The effect image is decoded at the size that effectConfig records, with width and
            // height truncated to whole pixels.
            requestOptions = ImageRequestOptions.create()
                .overrideSize(effectConfig.width.toInt(), effectConfig.height.toInt())

            // submit returns a future, and the get below blocks until Glide has decoded the image;
            // Glide rejects that call on the main thread.
            val future = previewGlideReqBuilder.load(effectConfig.imagePath)
                ?.apply(requestOptions!!)?.submit()!!
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.xfermode = blendModes[effectConfig.flags]
            paint.isAntiAlias = true
            // Paint alpha runs from 0 to 255, so quality sets the overlay's opacity, and 255 is
            // fully opaque.
            paint.alpha = effectConfig.quality

            val bitmap = future.get()

            // With no background there is nothing to draw on, so the loaded image is released
            // before leaving.
            if (backBitmap == null) {
                Glide.with(loaderContext).clear(future)
                return
            }

            // Snapshot of the background before the overlay lands. The canvas writes into
            // backBitmap itself, and the stroke pass draws this snapshot back through the mask.
            val outBitmap = backBitmap.copy(backBitmap.config, true)
            val canvas = Canvas(backBitmap)
            val targetW = backBitmap.width
            val targetH = backBitmap.height

            // Dividing by effectConfig.scaleX and scaleY treats them as the width and height the
            // bounds were measured against; for example, a 2000-pixel-wide background with scaleX
            // 1000 scales the bounds by 2.
            val scaleX = 1f * targetW / effectConfig.scaleX
            val scaleY = 1f * targetH / effectConfig.scaleY

            val dx = effectConfig.cropBounds.left
            val dy = effectConfig.cropBounds.top
            val degree = effectConfig.rotation
            val matrix = Matrix()

            matrix.postScale(scaleX, scaleY)
            matrix.postTranslate(dx, dy)
            val dstRect = RectF()
            // Scaling comes before translation, so the cropBounds offsets are in target pixels.
            // Bounds (100,50,300,150) at scale 2 with cropBounds left 10, top 20 map to
            // (210,120,610,320).
            matrix.mapRect(dstRect, effectConfig.bounds)

            //绘制背景图
            canvas.rotate(degree, dstRect.centerX(), dstRect.centerY())
            // The canvas was just rotated by rotation degrees about the rectangle's centre, so the
            // image turns in place. A recycled image is skipped, because drawing it would throw.
            if (!bitmap.isRecycled) {
                canvas.drawBitmap(bitmap, null, dstRect, paint)
            }

            // Undoes the rotation, so the stroke pass below draws in unrotated coordinates.
            canvas.rotate(-degree, dstRect.centerX(), dstRect.centerY())

            //将edit_session中图层中绘制的笔触绘制到新加的图层上
            val actualLayers = effectConfig.layers
            // Without layers, the overlay stays as drawn and only the loaded image is released.
            if (actualLayers != null && actualLayers.size > 0) {
                val currentStrokes: List<DrawStroke> = actualLayers

                val filterPaintFG: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
                // SRC_IN keeps the source only where the layer beneath already has alpha, so the
                // snapshot shows only inside the stroke mask.
                filterPaintFG.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                filterPaintFG.isAntiAlias = true

                val paint2: Paint = Paint()
                paint2.style = Paint.Style.STROKE
                paint2.isAntiAlias = true
                paint2.isDither = true
                paint2.strokeJoin = Paint.Join.ROUND
                // Only the stroke's coverage matters, since SRC_IN takes its colour from the
                // snapshot; the red never shows.
                paint2.color = Color.RED
                paint2.strokeCap = Paint.Cap.ROUND

                val paint3 = Paint(Paint.ANTI_ALIAS_FLAG)
                paint3.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                paint3.isAntiAlias = true
                paint3.isDither = true
                paint3.style = Paint.Style.STROKE
                paint3.strokeJoin = Paint.Join.ROUND

                // Offscreen layer that covers the whole bitmap; nothing drawn in it reaches
                // backBitmap until it is restored.
                val layerSaveLevel = canvas.saveLayer(
                    RectF(
                        0f, 0f,
                        outBitmap.width.toFloat(), outBitmap.height.toFloat()
                    ), null
                )

                // draw mode 0 clears along the stroke, draw mode 1 paints it
                for (cs in currentStrokes) {
                    // A positive gradientWidth becomes a blur radius that feathers the stroke
                    // edge; zero or less gives a hard edge.
                    paint3.maskFilter =
                        cs.gradientWidth.takeIf { it > 0 }?.let {
                            BlurMaskFilter(
                                it,
                                BlurMaskFilter.Blur.NORMAL
                            )
                        }
                    paint3.strokeWidth = cs.size
                    when (cs.drawMode) {
                        0 -> canvas.drawPath(cs.linePath, paint3)

                        else -> {
                        }
                    }
                }

                // This second layer holds the mask. Strokes apply in list order, so a mode 0
                // stroke erases mode 1 coverage drawn before it but not coverage drawn after it.
                val layerSaveLevel2 = canvas.saveLayer(
                    RectF(
                        0f, 0f,
                        outBitmap.width.toFloat(), outBitmap.height.toFloat()
                    ), null
                )
                for (cs in currentStrokes) {
                    when (cs.drawMode) {
                        1 -> {
                            paint2.style = Paint.Style.STROKE
                            paint2.maskFilter =
                                cs.gradientWidth.takeIf { it > 0 }?.let {
                                    BlurMaskFilter(
                                        it,
                                        BlurMaskFilter.Blur.NORMAL
                                    )
                                }
                            paint2.strokeWidth = cs.size
                            canvas.drawPath(cs.linePath, paint2)
                        }
                        0 -> {
                            paint3.maskFilter =
                                cs.gradientWidth.takeIf { it > 0 }?.let {
                                    BlurMaskFilter(
                                        it,
                                        BlurMaskFilter.Blur.NORMAL
                                    )
                                }
                            paint3.strokeWidth = cs.size
                            canvas.drawPath(cs.linePath, paint3)
                        }
                    }
                }

                // The snapshot is drawn last, so SRC_IN can clip it to the finished mask.
                canvas.drawBitmap(outBitmap, Matrix(), filterPaintFG)

                //恢复canvas中的画布
                canvas.restoreToCount(layerSaveLevel2)
                // Restoring the inner level first composites the masked snapshot into the outer
                // layer, which then composites onto backBitmap.
                canvas.restoreToCount(layerSaveLevel)
            }

            // The loaded effect bitmap is handed back to the loader after drawing and cannot be
            // used afterwards.
            Glide.with(loaderContext).clear(future)

        }
    }
}

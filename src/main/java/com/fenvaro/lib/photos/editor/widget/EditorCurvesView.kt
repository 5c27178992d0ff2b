/*
 * A tone-curve editor view. It draws a grid, a border and the controller's curves, with an
 * indicator over each returned point. Single-finger drags move, add or remove points on the active
 * channel's curve and dispatch the curves at a limited rate. When the controller reports new
 * curves, they are written into filterParameters as the CURVES entry of filterList, and the editor
 * gets rebuilt render items. style must be set and initController called before drawing, layout or
 * touch do anything; onLayout must run to give the controller its size and inset transform.
 */
package com.fenvaro.lib.photos.editor.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.brush.RenderOptions
import app.curve.CurveController
import app.curve.CurveController.CurveChannel
import app.curve.CurvePoint
import app.editor.CurveEditorState
import app.editor.contract.EditorView2
import app.filter.CurveSettings
import app.filter.FilterParameters
import app.filter.base.FilterEffect
import app.shape2.DensityUtils
import com.fenvaro.lib.photos.editor.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class EditorCurvesView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

    @JvmField
    var filterList: ArrayList<FilterParameters>? = null
    @JvmField
    var controller: CurveController? = null
    lateinit var style: CurveController.Style
    /**
     * One count per 8-bit value of each channel, filled by setHistoryData from the result of
     * setBitmap.
     */
    private val redHistogram = IntArray(256)
    private val greenHistogram = IntArray(256)
    private val blueHistogram = IntArray(256)
    /**
     * Drawn centred on each indicator point by the controller callback; indicatorSize is its side
     * in pixels.
     */
    private val indicatorDrawable: Drawable?
    private val indicatorSize: Int
    private var listener: CurveUpdateListener? = null
    @JvmField
    var editor: EditorView2? = null
    private var curvesType = 0
    @JvmField
    var filterParameters: FilterParameters? = null
    @JvmField
    var curvesHistoryItem: CurveEditorState? = CurveEditorState()
    /**
     * Expects at least 768 entries: red at 0-255, green at 256-511, blue at 512-767. A null array
     * is ignored, and a shorter array throws.
     */
    private fun setHistoryData(histogramData: IntArray?) {
        histogramData ?: return
        System.arraycopy(histogramData, 0, redHistogram, 0, 256)
        System.arraycopy(histogramData, 256, greenHistogram, 0, 256)
        System.arraycopy(histogramData, 512, blueHistogram, 0, 256)
        invalidate()
    }

    /**
     * Returns early without an editor or paint state. Past that point, filterParameters and
     * filterList must be non-null, because the !! operators throw otherwise.
     */
    fun pushCurvesToController(redCurve: IntArray?, greenCurve: IntArray?, blueCurve: IntArray?) {
        val editor = this.editor ?: return
        val paintState = editor.paintState ?: return
        val p = CurveSettings(
            redCurve, greenCurve, blueCurve, style.rgbCurveColor,
            style.redCurveColor, style.greenCurveColor, style.blueCurveColor
        )
        filterParameters!!.filterId = FilterEffect.FilterType.CURVES
        filterParameters!!.curve = p
        val lastCurve = filterParameters!!
        // An existing CURVES entry gets the new id and curve copied in, so the list keeps a single
        // curves filter. Otherwise the filterParameters object itself is appended.
        if (DensityUtils.containsType(FilterEffect.FilterType.CURVES, filterList)) {
            // replace the existing curves entry instead of adding a second one
            for (item in filterList!!) {
                if (item.filterId == FilterEffect.FilterType.CURVES) {
                    item.filterId = lastCurve.filterId
                    item.curve = lastCurve.curve
                    break
                }
            }
        } else {
            filterList!!.add(lastCurve)
        }
        // A non-empty result replaces the editor's data list; an empty one makes the editor show
        // the paint state's current items instead.
        val tasks = paintState.createItems(filterList, RenderOptions(false, false, false))
        if (tasks.size > 0) {
            editor.setDataList(tasks)
        } else {
            editor.showItems(paintState.items, true)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until initController has run, or while the controller is in preview.
        controller?.apply {
            if (preview) return
            paint.color = style.gridColor
            paint.strokeWidth = style.gridWidth
            paint.strokeCap = Paint.Cap.ROUND
            paint.style = Paint.Style.STROKE
            val width = viewWidth
            val height = viewHeight
            // Nine cells per side give eight inner lines each way; a height of 900 puts lines at
            // 100, 200 … 800.
            val cellHeight = height / 9f
            val cellWidth = width / 9f
            // The onLayout transform insets the grid by half an indicator, so indicators at the
            // edges stay inside the view. The matrix is cleared again before the curves are drawn.
            canvas.setMatrix(transform)
            for (i in 1..8) {
                canvas.drawLine(0f, cellHeight * i, width, cellHeight * i, paint)
                canvas.drawLine(cellWidth * i, 0f, cellWidth * i, height, paint)
            }
            paint.color = style.borderColor
            paint.strokeWidth = style.borderWidth
            canvas.drawRect(0f, 0f, width, height, paint)
            canvas.setMatrix(null)
            var points: Array<CurvePoint>? = null
            // In RGB mode every channel in channelOrder is visited, and non-RGB curves still at
            // their default are skipped. Only the RGB curve's points get indicators. Any other
            // mode draws just the selected channel, indexed by its ordinal.
            if (channel === CurveChannel.RGB) {
                for (i in 0 until 4) {
                    when {
                        CurveController.channelOrder[i] === CurveChannel.RGB ->
                            points = drawCurve(canvas, CurveController.channelOrder[i], i)
                        curves[i].isDefaultCurve() -> { }
                        else -> drawCurve(canvas, CurveController.channelOrder[i], i)
                    }
                }
            } else {
                points = drawCurve(canvas, channel, channel.ordinal)
            }
            points?.forEach {
                val pts: FloatArray = floatArrayOf(
                    it.x,
                    it.y
                )
                // Points are mapped through the inset transform by hand, because the canvas matrix
                // was reset above.
                transform.mapPoints(pts)
                callback.drawIndicator(canvas, pts[0], pts[1])
            }

        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        controller?.apply {
            val width = right - left
            val height = bottom - top
            // Example: width 1000 and indicatorSize 40 give a half of 20 and a scale of 960/1000
            // about the centre, so the grid spans 20 to 980.
            val indicatorSize2 = indicatorSize / 2
            viewWidth = width.toFloat()
            viewHeight = height.toFloat()
            indicatorRadius = indicatorSize2.toFloat()
            transform.reset()
            transform.postScale(
                (width - indicatorSize2 * 2) / width.toFloat(),
                (height - indicatorSize2 * 2) / height.toFloat(),
                width.toFloat() / 2,
                height.toFloat() / 2
            )
            // Every layout pass switches the controller back to the RGB channel.
            controller!!.setChannel(CurveChannel.RGB)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        if (controller == null)
            return super.onTouchEvent(event)
        // Multi-touch events are consumed without editing the curve.
        if (event.pointerCount != 1)
            return true
        controller?.also {
            val indicatorRadius = it.indicatorRadius
            val dim = it.viewWidth
            // Touches are clamped to [radius, size - radius] and then normalised to 0..1. With
            // viewWidth 1000, radius 20 and x 500, newX is 480/960 = 0.5.
            var x = event.x
            var y = event.y
            if (x < indicatorRadius) x = indicatorRadius
            if (y < indicatorRadius) y = indicatorRadius
            val width = dim - indicatorRadius
            val dimWithoutOverdraw = dim - indicatorRadius * 2
            if (x > width) x = width
            var newX = (x - indicatorRadius) / dimWithoutOverdraw
            if (y > it.viewHeight - indicatorRadius) y = it.viewHeight - indicatorRadius
            val newY = (y - indicatorRadius) / (it.viewHeight - indicatorRadius * 2)
            // On release or cancel, the final curves are always dispatched and the gesture state is cleared.
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                it.dispatchCurves()
                it.selectedIndex = -1
                it.pointRemoved = false
                return true
            }
            // Only MOVE edits points, and DOWN is consumed unchanged. After a point is removed,
            // further moves do nothing until release.
            if (event.actionMasked != MotionEvent.ACTION_MOVE || it.pointRemoved) return true
            var keepsOrder = true
            val time = System.currentTimeMillis()
            val curve = it.curves[it.channel.ordinal]
            var pointIndex = it.selectedIndex
            // The first move of a gesture picks the nearest point by Euclidean distance in
            // normalised units and keeps it selected for the rest of the gesture.
            if (pointIndex == -1) {
                var minDistance =
                    kotlin.math.hypot(
                        (curve.getPoint(0)!!.x - newX).toDouble(),
                        (curve.getPoint(0)!!.y - newY).toDouble()
                    )
                pointIndex = 0
                for (i in 1 until curve.pointCount()) {
                    val distance =
                        kotlin.math.hypot(
                            (curve.getPoint(i)!!.x - newX).toDouble(),
                            (curve.getPoint(i)!!.y - newY).toDouble()
                        )
                    if (distance < minDistance) {
                        minDistance = distance
                        pointIndex = i
                    }
                }
                // a touch far from every point adds a new one, up to 10 points
                if (minDistance * it.viewWidth > 100.0 && curve.pointCount() < 10) {
                    pointIndex = -1
                }
                if (pointIndex == -1) {
                    pointIndex = curve.addPoint(CurvePoint(newX, newY))
                }
                it.selectedIndex = pointIndex
            }
            // The first point cannot pass x 0.95 and the last cannot go below 0.05.
            if (pointIndex == 0 && newX > 0.95f) {
                newX = 0.95f
            } else if (pointIndex == curve.pointCount() - 1 && newX < 0.05f) {
                newX = 0.05f
            }
            // a point dragged past one of its neighbours is removed
            for (i in 0 until pointIndex) {
                if (curve.points[i].x > newX) {
                    keepsOrder = false
                    break
                }
            }
            if (keepsOrder) {
                loop2@ for (i in pointIndex + 1 until curve.points.size) {
                    if (curve.points[i].x < newX) {
                        keepsOrder = false
                        break@loop2
                    }
                }
            }
            // An interior point that would land within 0.05 of the first or last point's x is
            // restored to its old position. With the first point at 0, an x of 0.03 is refused.
            if (keepsOrder) {
                if (pointIndex >= 0 && pointIndex <= curve.points.size - 1) {
                    val point = curve.points[pointIndex]
                    val oldX = point.x
                    val oldY = point.y
                    point.x = newX
                    point.y = newY
                    if (curve.pointCount() > 1 && pointIndex != curve.pointCount() - 1 && pointIndex != 0) {
                        val leftX = curve.points[0].x
                        val rightX = curve.points[curve.pointCount() - 1].x
                        if (point.x.toDouble() <= leftX + 0.05 || point.x.toDouble() >= rightX - 0.05) {
                            point.x = oldX
                            point.y = oldY
                        }
                    }
                }
            } else if (pointIndex != -1 && curve.pointCount() > 2) {
                curve.points.removeAt(pointIndex)
                if (curve.points.size < 2) {
                    curve.reset()
                }
                curve.points.sort()
                it.selectedIndex = -1
                it.pointRemoved = true
            }
            // The view is redrawn on every move, but curves are dispatched at most once per 30 ms,
            // measured from lastUpdateTime.
            it.callback.onInvalidate()
            if (time - it.lastUpdateTime >= 30) {
                it.lastUpdateTime = System.currentTimeMillis()
                it.dispatchCurves()
            }
        }
        return true
    }

    fun setBitmap(bitmap: Bitmap) {
        // loading is set on the calling thread before launch, so a second call made while the
        // histogram is being computed returns at once.
        if (loading) return
        loading = true
        IoCoroutineScope().launch {
            loading = true
            val histogramData = IntArray(256 * 3)
            var width: Int
            var height: Int
            try {
                if (!bitmap.isRecycled) {
                    width = bitmap.width
                    height = bitmap.height
                    // The buffer holds one int per pixel; a 4000×3000 bitmap needs 12 million
                    // entries. A recycled bitmap leaves every count at zero.
                    val pixels = IntArray(width * height)
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                    var x = 0
                    while (x < width) {
                        var y = 0
                        while (y < height) {
                            val pixel = pixels[y * width + x]
                            val r = Color.red(pixel)
                            val g = Color.green(pixel)
                            val b = Color.blue(pixel)
                            histogramData[r]++
                            histogramData[g + 256]++
                            histogramData[b + 512]++
                            y++
                        }
                        x++
                    }
                }
            } catch (e: OutOfMemoryError) {
                // the histogram stays empty when the pixel buffer can't be allocated
            }
            // The state change and the histogram copy run on the main thread, which
            // setHistoryData's invalidate requires.
            withContext(Dispatchers.Main) {
                loading = false
                setHistoryData(histogramData)
            }
        }
    }

    private var loading = false


    /**
     * Has no effect until initController has created the controller.
     */
    fun setCurveType(type: CurveChannel) {
        controller?.apply {
            channel = type
            this@EditorCurvesView.invalidate()
        }
    }

    /**
     * style must be set before this call. Until it runs, drawing, layout and touch handling do
     * nothing.
     */
    fun initController() {
        // Each call replaces the controller and its callback with new ones built from the current
        // style.
        controller = CurveController(style, object : CurveController.Callback {
            override fun drawIndicator(canvas: Canvas, x: Float, y: Float) {
                // Centres the drawable on the point; x 100 with size 40 gives bounds from 80 to
                // 120. A missing drawable makes the !! throw.
                val left = x.toInt() - indicatorSize / 2
                val top = y.toInt() - indicatorSize / 2
                indicatorDrawable!!.setBounds(
                    left,
                    top,
                    left + indicatorSize,
                    indicatorSize + top
                )
                indicatorDrawable.draw(canvas)
            }

            override fun onCurvesChanged(redCurve: IntArray, greenCurve: IntArray, blueCurve: IntArray) {
                if (listener != null) {
                    val type = curvesType
                }
                // Each curves change from the controller goes straight into the filter list and
                // the editor.
                pushCurvesToController(redCurve, greenCurve, blueCurve)
            }

            override fun onInvalidate() {
                this@EditorCurvesView.invalidate()
            }
        })
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun getCurvesType(): Int {
        return curvesType
    }

    /**
     * Stores the editor that pushCurvesToController renders through; it does not touch the curve
     * controller.
     */
    fun setController(editor: EditorView2) {
        this.editor = editor
    }

    fun setCurvesType(i: Int) {
        curvesType = i
    }

    fun setOnCurveUpdateListener(l: CurveUpdateListener?) {
        listener = l
    }

    interface CurveUpdateListener {
    }

    /**
     * A scope holding only the IO dispatcher, with no Job, so work launched in it is not tied to
     * the view's lifecycle.
     */
    private class IoCoroutineScope: CoroutineScope {
        private val context = Dispatchers.IO
        override val coroutineContext: CoroutineContext
            get() = context
    }

    init {
        indicatorDrawable = ContextCompat.getDrawable(this.context, R.mipmap.camera_crop)
        indicatorSize = this.resources.getDimension(R.dimen.editor_curve_indicator_size).toInt()
        filterParameters = FilterParameters()
        val drawPath = Path()
        // On API 23 and lower, the view draws into a software layer.
        if (Build.VERSION.SDK_INT <= 23)
            setLayerType(LAYER_TYPE_SOFTWARE, null)
    }
}

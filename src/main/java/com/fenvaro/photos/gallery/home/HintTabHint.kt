package com.fenvaro.photos.gallery.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/**
 * The file-manager home's one-time hint over the whole screen: everything is dimmed but the target
 * rectangle (the page just below the tabs), which is framed. The home fades it in and removes it
 * on a tap.
 */
class HintTabHint(context: Context) : View(context) {
    private val density = context.resources.displayMetrics.density
    private val targetRect = RectF()
    private val dimPath = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private val dimPaint = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }

    /** The area left clear, in this view's pixels. */
    fun setTargetRect(rect: RectF) {
        targetRect.set(rect)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = 8 * density
        dimPath.reset()
        dimPath.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        dimPath.addRoundRect(targetRect, radius, radius, Path.Direction.CW)
        canvas.drawPath(dimPath, dimPaint)
        canvas.drawRoundRect(targetRect, radius, radius, framePaint)
    }
}

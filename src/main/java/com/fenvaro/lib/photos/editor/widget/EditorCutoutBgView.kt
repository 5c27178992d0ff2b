/*
 * A view that fills its whole area with a repeating bitmap tile. A default tile is decoded from
 * resources at construction, and setCutoutBackgroundBitmap replaces it with a new tiled drawable
 * and redraws.
 */
package com.fenvaro.lib.photos.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import com.fenvaro.lib.photos.editor.R

class EditorCutoutBgView : View {
    private var background: BitmapDrawable? = null

    fun setCutoutBackgroundBitmap(bitmap: Bitmap?) {
        background = BitmapDrawable(context.resources, bitmap)
        background!!.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        invalidate()
    }

    /**
     * The tile is painted after super.draw, so it covers whatever the view itself has drawn. Its
     * bounds are reset on every draw, so tiling follows the current size.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (background != null) {
            background!!.setBounds(0, 0, width, height)
            background!!.draw(canvas)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        val defaultBitmap = BitmapFactory.decodeResource(context.resources,
                R.drawable.editor_cutout_bg)
        background = BitmapDrawable(context.resources, defaultBitmap)
        background!!.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }
}

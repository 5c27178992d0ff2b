/*
 * Builds a FilterDisplayView tied to the engine's main GL context, stores it and its parent on the
 * renderer, and adds it to the parent filling both width and height. InitDisplayViewCoroutine is a
 * plain-call wrapper for the extension.
 */
package app.video

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.fenvaro.tucamera.R
import com.lorvinia.pulse.Engine
import com.lorvinia.pulse.filter.FilterDisplayView

fun VideoRender.initDisplayViewCoroutine(parent: ViewGroup){
    displayView = FilterDisplayView(parent.context).apply {
        init(Engine.getInstance().mainGLContext)
        setBackgroundColor(ContextCompat.getColor(context, R.color.camera_base_colorPrimary))
    }
    container = parent
    val params = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    container!!.addView(displayView!!, params)
}

/**
 * Adds the renderer's display view to parent.
 */
fun InitDisplayViewCoroutine(renderer: VideoRender, parent: ViewGroup) {
    renderer.initDisplayViewCoroutine(parent)
}

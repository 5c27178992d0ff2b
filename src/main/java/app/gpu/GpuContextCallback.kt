/*
 * One-shot bridge that passes an EGL context to the processor's pending ready callback and then
 * clears it. A second run, or one with no callback set, throws at the non-null assertion.
 */
package app.gpu

import com.fenvaro.media.matrix.proc.GpuImageProc
import javax.microedition.khronos.egl.EGLContext

class GpuContextCallback(private val proc: GpuImageProc, private val eglContext: EGLContext) {

    fun run() {
        val onGlContextReady = proc.onGlContextReady
        onGlContextReady!!.invoke(eglContext)
        proc.onGlContextReady = null
    }
}

/*
 * Wraps one native image processor, whose handle lives in nativePtr. The constructor accepts only
 * ImageDataOutput or TextureDataOutput sources, creates the native proc through
 * GpuImageProcNativeBridge, and then passes on the source timestamp and the stream-mode flag. Each
 * later call (addAlgorithm, submitBitmap, setCanOutput) checks released before it forwards
 * nativePtr. When the native side reports its GL context ready, the bridge calls
 * getCurrentGlContext while holding this object's lock and posts the result to onGlContextReady on
 * the main thread. For hidden items, a CacoTextureBuffer is built whose inner texture output
 * routes frames back into this same proc.
 */
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLSurface
import app.gpu.ItemInfo
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import com.fenvaro.media.matrix.proc.output.TextureDataOutput
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import texture.CacoTextureBuffer

class GpuImageProc(item: ItemInfo) {
    /**
     * Runs on the main dispatcher from onGpuImageProcGlPrepared; a value assigned after that event
     * has fired is not called for it.
     */
    var onGlContextReady: ((EGLContext) -> Unit)? = null
    /**
     * Stays -1 only until init stores the pointer returned by createGpuImageProc.
     */
    var nativePtr: Long = -1
    // Taken when getCurrentGlContext first needs it: a host without GL (Robolectric) can't load EGL
    private val egl: EGL10 by lazy { EGLContext.getEGL() as EGL10 }
    /**
     * Out-parameter for eglChooseConfig that every getCurrentGlContext call on this instance
     * reuses; the bridge's call holds this object's lock.
     */
    private val numConfigs: IntArray = IntArray(1)

    /**
     * Non-null only when item.hidden was true at construction.
     */
    var textureOutputHolder: CacoTextureBuffer? = null

    init {
        // Any other source type throws here, before any native object is created.
        if (!(item.source is ImageDataOutput ||
                    item.source is TextureDataOutput)
        ) {
            throw IllegalStateException("Output is not supported.")
        }

        // The bridge ignores key, title and this, and returns only the new pointer from
        // ImageProcEngine.
        nativePtr = GpuImageProcNativeBridge.createGpuImageProc(item.key, item.title, this)
        GpuImageProcNativeBridge.setGpuImageProcDataOutput(nativePtr, item.source.timestamp)
        GpuImageProcNativeBridge.setGpuImageProcIsStreamMode(nativePtr, item.selected)

        // The buffer is built on the proc's own native GL context, so frames from transferOut can
        // re-enter this proc through onTextureAvailable.
        if (item.hidden) {
            val transferOut = GpuImageProcTextureOutput()
            textureOutputHolder = CacoTextureBuffer(
                GpuImageProcNativeBridge.getGpuImageProcGlContext(nativePtr), transferOut
            )
        }
    }

    // Texture output whose frames are sent back into this proc
    inner class GpuImageProcTextureOutput : TextureDataOutput() {
        /**
         * Lets onTextureAvailable find the owning proc from the output alone and resend frames to
         * its nativePtr.
         */
        val proc: GpuImageProc
            get() = this@GpuImageProc
    }

    fun addAlgorithm(algorithm: Algorithm) {
        if (released) {
            throw IllegalStateException("GpuImageProc has released, not allow AddAlgorithm.")
        }

        // Algorithms whose native side was released have ready cleared by onAlgorithmReleased, so
        // they are rejected here.
        if (!algorithm.ready) {
            throw IllegalStateException("Algorithm is invalid, please create new algorithm before add to GpuImageProc.")
        }
        GpuImageProcNativeBridge.addAlgorithm(nativePtr , algorithm.nativeHandle)
        // Set only after the native add returns, so a throw from the bridge leaves isAdded false.
        algorithm.isAdded = true
    }


    /**
     * Returns ImageProcEngine.applyBitmap's result, and throws instead of returning false once
     * released.
     */
    fun submitBitmap(bitmap: Bitmap): Boolean =
        if (!released) GpuImageProcNativeBridge.applyGpuImageProcBitmap(nativePtr, bitmap) else throw IllegalStateException("GpuImageProc has released, not allow submitImage.")


    /**
     * Checked by addAlgorithm, submitBitmap and setCanOutput before they touch nativePtr.
     */
    var released: Boolean = false

    // Makes the given context current on a temporary pbuffer surface to get its EGL10 counterpart
    fun getCurrentGlContext(context: android.opengl.EGLContext): EGLContext {
        // The current display, draw and read surfaces, and context are saved so they can be
        // restored once the EGL10 view has been read.
        val display = EGL14.eglGetCurrentDisplay()

        val surfaceDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val surfaceRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)

        val current = EGL14.eglGetCurrentContext()

        val display2 = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)


        var surface2: EGLSurface? = null
        // When the bridge calls this with EGL14's current context, the two are equal, so no config
        // or pbuffer is made and the EGL10 current context is read directly.
        if (current != context) {
            val surfaceAttribs = intArrayOf(
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
            )

            val configAttribs = intArrayOf(
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)

            val chosen = EGL14.eglChooseConfig(
                display2,
                configAttribs, 0,
                configs, 0, 1,
                numConfigs, 0
            )

            // Both checks throw before any surface exists or any context switch happens, so the
            // caller's EGL state is unchanged.
            if (!chosen) {
                throw IllegalArgumentException("eglChooseConfig failed")
            }

            if (numConfigs[0] <= 0) {
                throw IllegalArgumentException("No configs match requested attributes")
            }

            val config = configs[0]!!
            val context2 = context


            // A 1x1 pbuffer gives the context a surface to be made current on, just long enough
            // for the EGL10 read.
            surface2 = EGL14.eglCreatePbufferSurface(display2, config, surfaceAttribs, 0)
            EGL14.eglMakeCurrent(display2, surface2, surface2, context2)
        }
        // The first use of egl triggers its lazy init here.
        val ret: EGLContext = egl.eglGetCurrentContext()
        if (current != context) {
            // The previous context is made current again before the pbuffer is destroyed, so the
            // surface being destroyed is no longer current.
            EGL14.eglMakeCurrent(display, surfaceDraw, surfaceRead, current)
            EGL14.eglDestroySurface(display2, surface2)
        }
        return ret
    }


    fun setCanOutput(canOutput: Boolean) {
        if (released) {
            throw IllegalStateException("GpuImageProc has released, not allow submitImage.")
        }
        GpuImageProcNativeBridge.setGpuImageProcIsCanOutput(nativePtr, canOutput)
    }
}

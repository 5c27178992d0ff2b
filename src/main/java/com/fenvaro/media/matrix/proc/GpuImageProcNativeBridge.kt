/*
 * Connects Kotlin callers to the processing backend. Some entry points forward to ImageProcEngine
 * and others are external JNI declarations; all of them carry Long handles that an earlier create
 * call returned. The @JvmStatic callbacks take events back to app objects: GL readiness reaches
 * GpuImageProc, image bytes reach ImageDataOutput, and texture frames are routed into the proc
 * that owns the output. Receivers passed as SoftReference are read with get() and type-checked
 * before use, so a cleared reference falls through silently. Work that touches app-side handles or
 * user callbacks is posted to the main thread through a fresh coroutine scope.
 */
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import com.fenvaro.media.matrix.proc.output.TextureDataOutput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.SoftReference
import texture.FrameAvailableListener
import texture.TypedNativeHandle

/**
 * 这个类专门用来跟native层交互
 * */

class GpuImageProcNativeBridge {
    /**
     * The functions that the editor calls run on ImageProcEngine, the image processor computed on
     * the CPU; the texture and converter functions stay external, with no library behind them.
     */
    companion object {

        /**
         * GpuImableProc
         *  */
        //创建应用事务的host
        @JvmStatic
        fun createGpuImageProc(
            createUUID: Long,
            title: String,
            openGlListener: GpuImageProc?
        ): Long = ImageProcEngine.createGpuImageProc()

        //设置是否可以输出
        @JvmStatic
        fun setGpuImageProcIsCanOutput(ptr: Long, isCanOutput: Boolean) = ImageProcEngine.setCanOutput(ptr, isCanOutput)
        @JvmStatic
        fun setGpuImageProcIsStreamMode(ptr: Long, isStreamMode: Boolean) {}
        /**
         * Only the source output's timestamp reaches ImageProcEngine, as GpuImageProc's init
         * supplies it.
         */
        @JvmStatic
        fun setGpuImageProcDataOutput(ptr: Long, timestamp: Long) = ImageProcEngine.setDataOutput(ptr, timestamp)
        /**
         * ptr is the value createGpuImageProc returned; this bridge does not guard against a
         * repeated release.
         */
        @JvmStatic
        fun releaseGpuImageProc(ptr: Long) = ImageProcEngine.releaseGpuImageProc(ptr)
        /**
         * alg is Algorithm.nativeHandle; GpuImageProc.addAlgorithm checks released and ready
         * before calling this.
         */
        @JvmStatic
        fun addAlgorithm(ptr: Long, alg: Long) = ImageProcEngine.addAlgorithm(ptr, alg)

        /**
         * GpuImageProc's init uses this result as the GL context of the CacoTextureBuffer it
         * builds for hidden items.
         */
        @JvmStatic
        external fun getGpuImageProcGlContext(ptr: Long): Long

        @JvmStatic
        fun removeAlgorithm(ptr: Long, alg: Long) = ImageProcEngine.removeAlgorithm(ptr, alg)

        /**
         * The Boolean goes back unchanged as GpuImageProc.submitBitmap's result.
         */
        @JvmStatic
        fun applyGpuImageProcBitmap(ptr: Long, bitmap: Bitmap): Boolean = ImageProcEngine.applyBitmap(ptr, bitmap)

        /**
         * Unlike applyGpuImageProcBitmap, this returns no success flag.
         */
        @JvmStatic
        fun sendGpuImageProcBitmap(ptr: Long, bitmap: Bitmap) = ImageProcEngine.sendBitmap(ptr, bitmap)

        @JvmStatic
        external fun sendGpuImageProcByteArray(
            ptr: Long,
            bitmap: ByteArray,
            width: Int,
            height: Int,
            pixelFormat: Int
        )

        /**
         * onTextureAvailable calls this with the owning proc's nativePtr, so a frame from a hidden
         * proc's buffer re-enters that proc.
         */
        @JvmStatic
        external fun sendGpuImageProcFrame(
            ptr: Long,
            frame: Long
        )

        @JvmStatic
        external fun sendGpuImageProcImageFrame(
            ptr: Long,
            frame: Long
        )

        /**
         * Algorithm
         * */
        //创建事务执行器
        @JvmStatic
        fun createAlgorithm(ptr: Long, alg: Algorithm): Long = ImageProcEngine.createAlgorithm(ptr)
        /**
         * ptr here is an algorithm handle from createAlgorithm, not a proc pointer.
         */
        @JvmStatic
        fun invalidateAlgorithm(ptr: Long) = ImageProcEngine.invalidateAlgorithm(ptr)

        /**
         * GpuFrame
         * */

        @JvmStatic
        external fun updateTransformMatrix(
            ptr: Long,
            transformMatrix: FloatArray
        )

        @JvmStatic
        external fun releaseTextureFrame(ptr: Long)

        @JvmStatic
        external fun removeTextureToSurfaceConverterSurface(
            ptr: Long,
            id: Int
        ): Boolean

        /**
         * Returns a Long handle from ImageProcEngine; the setters below take a ptr of the same
         * kind.
         */
        @JvmStatic
        fun getParameter(ptr: Long): Long = ImageProcEngine.getParameter(ptr)

        @JvmStatic
        external fun setParameterInt(ptr: Long, key: String, value: Int)

        /**
         * The Long, Float, Boolean and ByteArray setters all resolve to
         * ImageProcEngine.setParameter overloads picked by the value's type; Int and Bitmap go
         * through JNI instead.
         */
        @JvmStatic
        fun setParameterLong(ptr: Long, key: String, value: Long) = ImageProcEngine.setParameter(ptr, key, value)

        @JvmStatic
        fun setParameterFloat(ptr: Long, key: String, value: Float) = ImageProcEngine.setParameter(ptr, key, value)

        @JvmStatic
        fun setParameterBoolean(ptr: Long, key: String, value: Boolean) = ImageProcEngine.setParameter(ptr, key, value)

        /**
         * A null value is passed through to ImageProcEngine as-is.
         */
        @JvmStatic
        fun setParameterByteArray(ptr: Long, key: String, value: ByteArray?) = ImageProcEngine.setParameter(ptr, key, value)

        @JvmStatic
        external fun setParameterBitmap(ptr: Long, key: String, value: Bitmap)

        /**
         * Clearing ready makes a later GpuImageProc.addAlgorithm with this algorithm throw; a null
         * alg is ignored.
         */
        @JvmStatic
        fun onAlgorithmReleased(alg: Algorithm?) {
            alg?.ready = false
        }

        /**
         * A null host does nothing; otherwise the lock on the host serializes this with other
         * synchronized use of the same proc.
         */
        @JvmStatic
        fun onGpuImageProcGlPrepared(host: GpuImageProc?) {
            host?.let {
                synchronized(it) {
                    // Because the context read here is already current on this thread,
                    // getCurrentGlContext returns without creating a pbuffer.
                    val current = EGL14.eglGetCurrentContext()
                    val eglContext = it.getCurrentGlContext(current)
                    // The callback is read under the lock but runs later on the main thread, after
                    // the lock is released; a null callback posts nothing.
                    it.onGlContextReady?.let { callback ->
                        CoroutineScope(Dispatchers.Main).launch {
                            callback.invoke(eglContext)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun onGpuImageProcGlReleased(host: GpuImageProc?) {
        }

        /**
         * imageBytes may be null and is handed to writeBytes unchanged, with the given width and
         * height.
         */
        @JvmStatic
        fun onImageAvailable(
            output: ImageDataOutput,
            imageBytes: ByteArray?,
            width: Int,
            height: Int,
        ) {
            output.writeBytes(imageBytes, width, height)
        }

        @JvmStatic
        fun onTextureAvailable(
            output: TextureDataOutput,
            textureFrame: Long,
            textureId: Int,
            width: Int,
            height: Int,
        ) {
            // Only GpuImageProc's inner texture output passes this cast; any other
            // TextureDataOutput throws ClassCastException here.
            val proc = (output as GpuImageProc.GpuImageProcTextureOutput).proc
            // textureId, width and height are not used; only the native frame handle is forwarded.
            sendGpuImageProcFrame(proc.nativePtr, textureFrame)
        }

        // 创建 接受surface 的 converter
        @JvmStatic
        external fun createTextureToSurfaceConverter(glCtx: Long, glThreadName: String): Long

        // 关闭 converter
        @JvmStatic
        external fun closeTextureToSurfaceConverter(converterPtr: Long)

        // 设置 converter 输出大小
        @JvmStatic
        external fun setTextureToSurfaceConverterDestSize(converterPtr: Long, width: Int, height: Int)

        // 设置是否翻转 y 轴
        @JvmStatic
        external fun setTextureToSurfaceConverterFlipY(converterPtr: Long, flipY: Boolean)

        // 设置/移除 目标 surface
        @JvmStatic
        external fun setTextureToSurfaceConverterSurface(
            converterPtr: Long,
            surface: Any?,
            surfaceId: Int,
            isAdd: Boolean
        )

        // 获取 converter 的 GL 上下文
        @JvmStatic
        external fun getTextureToSurfaceConverterGlContext(converterPtr: Long): Long

        // 发送纹理帧到 converter
        @JvmStatic
        external fun sendTextureToSurfaceConverterFrame(converterPtr: Long, texturePtr: Long)

        // 绘制纹理到 converter 关联的 surface
        @JvmStatic
        external fun drawTextureToSurfaceConverterFrame(
            converterPtr: Long,
            textureId: Int,
            width: Int,
            height: Int
        )

        // JNI 方法声明
        @JvmStatic
        external fun createTextureFrameWrapper(ref: SoftReference<*>, key: Int, width: Int, height: Int): Long

        @JvmStatic
        external fun releaseTextureFrameWrapper(key: Long)

        @JvmStatic
        external fun onTextureFrameAvailable(frame: Long)

        @JvmStatic
        external fun setTextureFrameLandmarks(frame: Long, landmarks: FloatArray)

        @JvmStatic
        fun onNewTextureFrame(
            output: SoftReference<*>,
            textureFrame: Long,
            textureId: Int,
            width: Int,
            height: Int,
        ) {
            // The listener is held softly, so get() returns null once it has been collected; the
            // is-check then fails and nothing runs.
            val callback = output.get()
            if(callback is FrameAvailableListener) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun onTextureIdCreated(output: SoftReference<*>, textureId: Int) {
            val callback = output.get()
            if (callback  is FrameAvailableListener) {
                val surfaceTexture = SurfaceTexture(textureId)
                surfaceTexture.setOnFrameAvailableListener(callback, null)
                surfaceTexture.release()
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun onTextureIdDestroy(output: SoftReference<*>, textureId: Int) {
            val callback = output.get()
            if (callback is FrameAvailableListener) {
                throw NullPointerException()
            }
        }

        /**
         * Handles only TypedNativeHandle receivers; a cleared reference or a receiver of another
         * type returns without any native release.
         */
        @JvmStatic
        fun onTextureFrameWrapperReleased(output: SoftReference<*>) {
            val callback = output.get()
            if (callback is TypedNativeHandle<*>) {
                val appHandle = (callback as TypedNativeHandle<*>)
                // invalidate() is queued to the main thread. releaseTextureFrameWrapper runs there
                // after it, so the handle is marked invalid before the native release.
                // handle is read here, on the calling thread, before the queued invalidate().
                val nativeHandle = appHandle.handle
                // Each call makes its own scope on Dispatchers.Main, so the release runs only
                // after the current main-thread work has finished.
                CoroutineScope(Dispatchers.Main).launch {
                    appHandle.invalidate()
                    releaseTextureFrameWrapper(nativeHandle)
                }
            }
        }

        @JvmStatic
        fun updateTexImageWhenRendering(
            output: SoftReference<*>,
        ) {
            val callback = output.get()
            if (callback is FrameAvailableListener) {

            }
        }

        /**
         * The returned pointer is the textureBufferPtr that the three calls below expect.
         */
        @JvmStatic
        external fun createCACOTextureBuffer(glCtx: Long, glThreadName: String): Long

        @JvmStatic
        external fun setCACOTextureBufferDataOutput(textureBufferPtr: Long, output: Long)

        @JvmStatic
        external fun sendCACOTextureBufferFrame(textureBufferPtr: Long, frame: Long)

        @JvmStatic
        external fun releaseCACOTextureBuffer(textureBufferPtr: Long)

        /**
         * Unlike the other create calls, the GL context is passed as a SoftReference rather than
         * as a Long handle.
         */
        @JvmStatic
        external fun createExternalTextureConverter(
            glCtx: SoftReference<*>,
            threadPriority: Long,
            glThreadName: String
        ): Long

        @JvmStatic
        external fun closeExternalTextureConverter(converterPtr: Long)

        @JvmStatic
        external fun getExternalTextureConverterGlContext(converterPtr: Long): Long
        /**
         * converterPtr in these setters is the Long that createExternalTextureConverter returned.
         */
        @JvmStatic
        external fun setExternalTextureConverterNumBuffers(converterPtr: Long,numBuffers: Int)
        @JvmStatic
        external fun setExternalTextureConverterMaxNumBuffers(converterPtr: Long,maxNumBuffers: Int)
        @JvmStatic
        external fun setExternalTextureConverterRotation(converterPtr: Long,rotation: Int)
        @JvmStatic
        external fun setExternalTextureConverterFlipY(converterPtr: Long,flipY: Boolean)
        @JvmStatic
        external fun setExternalTextureConverterDestSize(converterPtr: Long,width:Int,height:Int)

        /**
         * The returned Long is an output handle made by ImageProcEngine from the given
         * ImageDataOutput.
         */
        @JvmStatic
        fun createImageDataOutput(imageOnlyOutput: ImageDataOutput):Long = ImageProcEngine.createImageDataOutput(imageOnlyOutput)

        @JvmStatic
        external fun createTextureDataOutput(imageOnlyOutput: TextureDataOutput):Long
        @JvmStatic
        external fun createImageFrameFromBlob(image:ByteArray):Long

        /**
         * Frames made here are Long handles that getImageFrameWidth, getImageFrameHeight and
         * releaseImageFrame take as their argument.
         */
        @JvmStatic
        fun createImageFrameFromBitmap(iamge:Bitmap):Long = ImageProcEngine.createImageFrameFromBitmap(iamge)
        @JvmStatic
        external fun getImageFrameWidth(iamge:Long):Int

        @JvmStatic
        external fun getImageFrameHeight(iamge:Long):Int

        @JvmStatic
        external fun releaseImageFrame(image:Long)

        /**
         * Takes raw RGBA bytes with their width and height and returns the encoded bytes from the
         * native side.
         */
        @JvmStatic
        external fun rgbaEncodeTojpeg(rgba: ByteArray,width:Int,height:Int):ByteArray
    }
}

/*
 * Takes camera frames from a SurfaceTexture and draws each into one of five RGBA textures sized by
 * aspect-ratio fitting. Each frame then optionally runs through the filter pipe, is shown on
 * displayView on the main thread and is handed to the recorder. Frame drawing, input updates and
 * texture deletion run through submitAsync on the single-thread context scope, so the size,
 * texture and orientation fields are changed from that thread. init creates the GL context, output
 * surface and filter pipe before frames can be drawn. release deletes the textures on the render
 * thread and then closes it.
 */
package app.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.view.ViewGroup
import camera.AspectRatio
import util.TextMeasure
import app.permission2.AspectRatioUtils
import app.render.RenderCleanup
import com.lorvinia.pulse.Engine
import com.lorvinia.pulse.filter.FilterDisplayView
import com.lorvinia.pulse.filter.FilterPipe
import com.lorvinia.pulse.filter.Image
import com.lorvinia.pulse.utils.gl.GLContext
import com.lorvinia.pulse.utils.gl.OutputSurface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.TuSdk
import org.lasque.tusdkpulse.core.struct.TuSdkSize
import org.lasque.tusdkpulse.core.utils.hardware.InterfaceOrientation
import org.lasque.tusdkpulse.core.utils.image.ImageOrientation
import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio
import org.lasque.tusdkpulse.cx.seles.extend.TuSurfaceTextureHolder
import render.RenderEnvironment
import kotlin.coroutines.CoroutineContext

@SuppressLint("WrongConstant")
class VideoRender(applicationContext: Context) : VideoRenderTarget, TuSurfaceTextureHolder {
    /*
    * 录制线程
    * */
    val pipeline = VideoRecorder(applicationContext)

    /*
       * GL回调的异步
       * */
    internal val scope = newSingleThreadContext("co_video_render")

    /**
     * Only an alias of scope, assigned in the init block.
     */
    lateinit var renderContext: CoroutineContext

    init {
        renderContext = scope
    }

    /*
    * surface
    * */
    var outputSurface: OutputSurface? = null

    /**
     * Starts at -1 so that the first increment in drawFrame selects slot 0.
     */
    private var textureIndex = -1

    /*
    * 输入方向
    * */
    private var inputOrientation: ImageOrientation? = null

    /*
    * gl环境
    * */
    var glContext: GLContext? = null

    /*
   * SurfaceTexture
   * */
    var surfaceTexture: SurfaceTexture? = null

    /*
    * 输入图像大小
    * */
    internal var inputSize: TuSdkSize? = null

    /*
    * 预览大小
    * */
    internal var previewSize: TuSdkSize? = null

    /*
    * 比例渲染的surface大小
    * */
    private var optimizedSize: TuSdkSize? = null

    /*
    * 滤镜链
    * */
    var filterPipe: FilterPipe? = null

    /*
    * 比例大小
    * */
    var aspectRatio: TuCameraAspectRatio? = null

    /**
     * Ring of GL texture ids. drawFrame creates it lazily and replaces it whenever texturesDirty
     * is set.
     */
    internal var textures: IntArray? = null

    /*
    * 贴纸旋转角度
    * */
    var rotationDegree = 0

    /*
   * 显示图层
   * */
    var displayView: FilterDisplayView? = null


    /*
    * 容器
    * */
    var container: ViewGroup? = null

    /*
    * 显示大小
    * */
    var displayRect: RectF? = null


    /*
    * 是否需要重新计算尺寸并重建纹理
    * */
    private var texturesDirty = false


    /**
     * Blocks the caller until the render thread reads the output surface's texture and caches it
     * in surfaceTexture. Returns null while outputSurface has not been created.
     */
    override fun requestSurfaceTexture(): SurfaceTexture? {
        return runBlocking(scope) {

            surfaceTexture = outputSurface?.surfaceTexture

            surfaceTexture
        }
    }


    /*
    * 异步
    * */
    private fun submitAsync(function: suspend (VideoRenderTarget) -> Unit) {
        // The job is launched in SingleProcessor.scope but with scope as its context, so the body
        // runs on the render thread; the caller does not wait for it.
        SingleProcessor.scope.launch(scope) {
            function(this@VideoRender)
        }
    }


    /**
     * Each frame notification queues one drawFrame. Any Throwable is logged here instead of
     * leaving the launched coroutine.
     */
    override fun onFrameAvailable(texture: SurfaceTexture) {

        submitAsync {
            try {
                drawFrame()
            } catch (th: Throwable) {
                TextMeasure.logError("VideoRender", "onFrameAvailable", th)
            }
        }
    }




    @SuppressLint("WrongConstant")
    private suspend fun drawFrame() {


        // Until preview size, aspect ratio and input size are all known, the pending frame is
        // still latched with updateTexImage and then dropped.
        if (previewSize == null || aspectRatio == null || inputSize == null) {
            surfaceTexture?.updateTexImage()
            return
        }


        val p = previewSize!!
        val aspectRatio = aspectRatio!!
        val i = inputSize!!

        // Recomputed only on the first sized frame or after texturesDirty is set. The aspect ratio
        // is passed with its x and y swapped.
        if (optimizedSize == null || texturesDirty) {
            val optimizedSize = AspectRatioUtils.fitAspectRatio(
                AspectRatioUtils.toAndroidSize(i),
                AspectRatio.of(aspectRatio.y, aspectRatio.x),
                AspectRatioUtils.toAndroidSize(p)
            )

            this.optimizedSize = AspectRatioUtils.toLorviNiaSize(optimizedSize)
        }


        val optimizedSize = checkNotNull(optimizedSize)

        /*
        * 被替换的旧纹理，在本帧处理完后删除
        * */
        var previousTextures: IntArray? = null

        // Five textures are created with linear filtering, clamp-to-edge wrapping and empty RGBA
        // storage of optimizedSize. Passing null data allocates the storage without uploading
        // pixels.
        val textures = if (textures == null || texturesDirty) {
            previousTextures = textures

            val textures = IntArray(5)

            GLES20.glGenTextures(textures.size, textures, 0)

            for (texture in textures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)

                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )

                GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR.toFloat()
                )

                GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE
                )

                GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE
                )

                GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_RGBA,
                    optimizedSize.width,
                    optimizedSize.height,
                    0,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    null
                )
            }

            this.textures = textures

            textures
        } else {
            textures!!
        }

        // Cleared only here, after both the size and the textures have been rebuilt, since both
        // checks above read it.
        texturesDirty = false


        val surface = outputSurface

        val image = if (surface != null) {
            // Cycles -1→0, then 1, 2, 3, 4, and back to 0, so a texture is written again only five
            // frames later.
            textureIndex = (textureIndex + 1) % textures.size

            val width = optimizedSize.width
            val height = optimizedSize.height
            val viewWidth = p.width
            val viewHeight = p.height

            // A negative result counts as failure; that frame is logged and produces no image.
            val drawRes = surface.drawImageTo(
                textures[textureIndex],
                viewWidth,
                viewHeight,
                width,
                height
            )

            if (drawRes >= 0) {
                val image =
                    Image(textures[textureIndex], width, height, System.currentTimeMillis())
                // The angle is Portrait's degree plus rotationDegree.
                image.setAgree(InterfaceOrientation.Portrait.getDegree() + rotationDegree)

                // Until TuSdk resources are loaded, the filter pipe is bypassed and the raw image
                // goes straight to display and recording.
                val pipe = if (TuSdk.resourceLoaded()) filterPipe else null

                if (pipe != null) {
                    val filter = findMarkSenceFilter(pipe)
                    image.setMarkSenceEnable(filter?.isEnable ?: false)

                    // The input image is released in a later render-thread task. If process
                    // returns null, the frame is treated as producing no image.
                    val processed: Image? = pipe.process(image)

                    submitAsync {
                        image.release()
                    }

                    processed
                } else {
                    image
                }
            } else {
                TextMeasure.log("VideoRender", " updatePreviewImage drawRes < 0")
                null
            }
        } else {
            null
        }

        surfaceTexture?.updateTexImage()


        // With no image, only the replaced textures (if any) are queued for deletion.
        if (image == null) {

            submitAsync {
                previousTextures?.let { GLES20.glDeleteTextures(it.size, it, 0) }
            }
            return
        }



        // While drawFrame is suspended here and at the recorder step, the render thread is free to
        // run other queued tasks, including the next frame's drawFrame.
        withContext(Dispatchers.Main) {

            displayView?.updateImage(image)
        }


        withContext(pipeline.scope) {
            pipeline.recordFrame(image)
        }

        // The image is released and the replaced textures are deleted only after both display and
        // recorder have returned.
        submitAsync {
            image.release()
            previousTextures?.let { GLES20.glDeleteTextures(it.size, it, 0) }
        }

    }


    /**
     * Queued on the render thread, so a setInputSize called afterwards sees this orientation,
     * because tasks there run in order.
     */
    override fun setInputRotation(imageOrientation: ImageOrientation) {

        submitAsync {
            inputOrientation = imageOrientation
        }
    }



    override fun setInputSize(size: TuSdkSize?) {




        // The size is transformed by the current inputOrientation. Only a changed result marks the
        // textures dirty, so repeated equal sizes cause no rebuild; a null size is ignored.
        submitAsync {
            if (size != null) {
                val copiedSize = size.transforOrientation(inputOrientation)

                if (copiedSize != inputSize) {
                    inputSize = copiedSize
                    texturesDirty = true
                }

            }
        }
    }


    /**
     * The GL context is created sharing the engine's main EGL context and made current on the
     * thread running init, so the surface and pipe are created under it. InitRecorderTask then
     * runs on the recorder's context, and init suspends until it finishes.
     */
    suspend fun init() {
        RenderEnvironment.prepare()

        // 创建 GLContext
        glContext = GLContext()
        glContext!!.createForRender(Engine.getInstance().getMainGLContext().eglContext)
        glContext!!.makeCurrent()

        // 创建 OutputSurface
        outputSurface = OutputSurface()
        outputSurface!!.create(glContext!!)

        // 创建 FilterPipe
        filterPipe = FilterPipe()
        filterPipe!!.create()

        // 切换到 pipeline 的 Coroutine 上下文，执行初始化任务
        // InitRecorderTask 需要一个 GLContext，传进去
        withContext(pipeline.recordContext, InitRecorderTask(pipeline, glContext!!))
    }

    fun getOptimizedSize(): TuSdkSize? = optimizedSize

    /**
     * Writes the flag directly rather than through submitAsync; a true value forces a size and
     * texture rebuild on the next drawn frame.
     */
    fun setTexturesDirty(dirty: Boolean) {
        texturesDirty = dirty
    }


    /**
     * The textures are deleted on the render thread and the field is nulled. Afterwards
     * RenderCleanup is flushed and the render thread is closed.
     */
    suspend fun release() {
        withContext(scope) {
            textures?.let { GLES20.glDeleteTextures(it.size, it, 0) }
            textures = null
        }

        RenderCleanup.flush()

        scope.close()
    }
}

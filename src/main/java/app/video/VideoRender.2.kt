/*
 * Builds the GL setup a video recorder renders with: an EGL context sharing the engine's main
 * context, an output surface on it and a filter pipe. It then runs recorder initialisation on the
 * recorder's context with that GL context.
 */
package app.video

import com.lorvinia.pulse.Engine
import com.lorvinia.pulse.filter.FilterPipe
import com.lorvinia.pulse.utils.gl.GLContext
import com.lorvinia.pulse.utils.gl.OutputSurface
import kotlinx.coroutines.withContext
import render.RenderEnvironment
import kotlin.coroutines.CoroutineContext

class VideoRender(val pipeline: VideoRecorder) {

    lateinit var renderContext: CoroutineContext

    private var glContext: GLContext? = null

    private var outputSurface: OutputSurface? = null

    private var filterPipe: FilterPipe? = null

    suspend fun init() {
        RenderEnvironment.prepare()

        // 创建 GLContext
        glContext = GLContext()
        glContext!!.createForRender(Engine.getInstance().getMainGLContext().eglContext)
        // The context is made current before the surface and filter pipe are created, since GL
        // objects are created against the current context.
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

}

package app.video

import com.lorvinia.pulse.filter.FilterPipe
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.TuSdk
import kotlin.coroutines.Continuation

/**
 * 等待TuSDK资源加载后，提交到视频渲染线程执行
 */
internal suspend fun VideoProcessor.summitRenderThread(
    async: (RenderContext, FilterPipe) -> Unit,
    resultOnUi: (RenderContext) -> Unit
) {
    // 等待TuSDK资源加载完成
    while (!TuSdk.resourceLoaded()) {
        // Polls every 80 ms with no timeout. It suspends until resources load, but stays
        // cancellable.
        delay(80)
    }

    // 视频渲染器
    val render = this.renderer
    withContext(render.scope){
        VideoRenderTask(render,async,resultOnUi)
    }
}

/**
 * Runs async with the filter pipe on the render thread, then resultOnUi on the UI thread;
 * submitted to the processor.
 */
class RenderThreadContinuation(
    private val processor: VideoProcessor,
    private val async: (RenderContext, FilterPipe) -> Unit,
    private val resultOnUi: ((RenderContext) -> Unit)?,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        processor.summitRenderThread(async, resultOnUi ?: {})
    }
}

/**
 * Runs the render task on the given renderer.
 */
suspend fun VideoRenderTask(
    render: VideoRender,
    async: (RenderContext.(FilterPipe) -> Unit)?,
    resultOnUi: (RenderContext.() -> Unit)?
) {
    render.VideoRenderTask(async, resultOnUi)
}

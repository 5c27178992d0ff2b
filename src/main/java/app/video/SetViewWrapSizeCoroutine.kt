/*
 * Passes a preview wrap size, possibly null, to the renderer by running SetViewWrapSizeTask inside
 * withContext on the renderer's scope; SetViewWrapSizeCoroutine packages that as a suspend
 * function taking the processor.
 */
package app.video

import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.struct.TuSdkSize
import kotlin.coroutines.Continuation

suspend fun VideoProcessor.setViewWrapSizeCoroutine(value: TuSdkSize?) {
    val renderer = renderer
    withContext(renderer.scope) {
        SetViewWrapSizeTask(value, renderer)()
    }
}

/**
 * Hands the preview's wrap size to the renderer; submitted to the processor.
 */
class SetViewWrapSizeCoroutine(
    private val value: TuSdkSize?,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.setViewWrapSizeCoroutine(value)
    }
}

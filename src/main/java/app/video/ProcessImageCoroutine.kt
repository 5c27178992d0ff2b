/*
 * Processes a shot image on the renderer's scope by calling FrameProcessing. The class holds the
 * image, mirror flag and result callback, and forwards them to that function when given a
 * VideoProcessor.
 */
package app.video

import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.TuSdkResult
import kotlin.coroutines.Continuation

suspend fun ProcessImageCoroutine(processor: VideoProcessor,
                                  data: TuSdkResult?,
                                  isMirror: Boolean,
                                  postResult: (TuSdkResult, Int) -> Unit): Unit
{
    withContext(processor.renderer.scope)
    {
        FrameProcessing(processor.renderer, data, isMirror, postResult)
    }
}

/**
 * Processes a shot photo on the render thread and posts the result; submitted to the processor.
 */
class ProcessImageCoroutine(
    private val data: TuSdkResult?,
    private val isMirror: Boolean,
    private val postResult: (TuSdkResult, Int) -> Unit,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        // Because p1 is a VideoProcessor, this call resolves to the top-level suspend function,
        // not to this class's constructor.
        ProcessImageCoroutine(p1, data, isMirror, postResult)
    }
}

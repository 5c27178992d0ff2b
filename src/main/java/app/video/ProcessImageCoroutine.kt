package app.video

import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.TuSdkResult

suspend fun ProcessImageCoroutine(processor: VideoProcessor,
                                  data: TuSdkResult?,
                                  isMirror: Boolean,
                                  postResult: (TuSdkResult, Int) -> Unit): Unit
{
    // Runs frame processing on the renderer's scope and suspends until it returns.
    withContext(processor.renderer.scope)
    {
        FrameProcessing(processor.renderer, data, isMirror, postResult)
    }
}

package app.video

import kotlin.coroutines.Continuation
import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio

/**
 * Hands the chosen aspect ratio to the renderer; submitted to the processor.
 */
class SetRatioContinuation(
    private val ratio: TuCameraAspectRatio,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.setCurrentRatio(ratio)
    }
}

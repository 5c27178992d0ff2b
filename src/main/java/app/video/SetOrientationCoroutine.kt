package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun VideoProcessor.setOrientationCoroutine(orientation: Int) {
    val renderer = renderer
    // The task is created inside the renderer's own context, not the caller's.
    withContext(renderer.scope){
        SetDeviceOrientationTask(renderer, orientation)()
    }
}

/**
 * Hands the device rotation in degrees to the renderer; submitted to the processor.
 */
class SetOrientationCoroutine(
    private val orientation: Int,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.setOrientationCoroutine(orientation)
    }
}

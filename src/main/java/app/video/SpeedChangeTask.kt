/*
 * Applies a speed change by running SpeedChange inside the render pipeline's scope. It can be
 * called directly or through a function object bound to a speed and invoked with a processor.
 */
package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun VideoProcessor.SpeedChangeTask(speed: Float) {
    renderer.pipeline.run {
        withContext(scope) {
            SpeedChange(speed)
        }
    }
}

/**
 * Sets the recording speed; submitted to the processor.
 */
class SpeedChangeTask(
    private val speed: Float,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.SpeedChangeTask(speed)
    }
}

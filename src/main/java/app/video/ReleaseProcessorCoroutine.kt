/*
 * Releases a VideoProcessor's renderer, both as a suspend function and as a class that holds a
 * processor and calls that function when invoked.
 */
package app.video

import kotlin.coroutines.Continuation

suspend fun ReleaseProcessorCoroutine(processor: VideoProcessor): Unit
{
    processor.renderer.release()
}

/**
 * Releases the processor's renderer; submitted to the processor.
 */
class ReleaseProcessorCoroutine(
    private val processor: VideoProcessor,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        ReleaseProcessorCoroutine(processor)
    }
}

/*
 * Calls InitRenderContinuation with the renderer on the renderer's own context. The processor
 * given at construction is used, and the one passed to invoke is ignored.
 */
package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal class ProcessorInitCoroutine(
    private val processor: VideoProcessor
) : suspend (VideoProcessor) -> Unit {
    suspend fun run() {
        val renderer = processor.renderer

        withContext(renderer.scope) {
            InitRenderContinuation(renderer)
        }
    }

    constructor(processor: VideoProcessor, completion: Continuation<*>?) : this(processor)

    override suspend fun invoke(p1: VideoProcessor) {
        run()
    }
}

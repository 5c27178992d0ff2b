package app.video

import kotlinx.coroutines.withContext

internal class ProcessorInitCoroutine(
    private val processor: VideoProcessor
) {
    suspend fun run() {
        val renderer = processor.renderer

        // Renderer setup runs on the renderer's own scope; the caller suspends until it finishes.
        withContext(renderer.scope) {
            InitRenderContinuation(renderer)
        }
    }
}

package app.video

import kotlinx.coroutines.withContext

internal class PopFragmentCoroutine(private val processor: VideoProcessor) {
    suspend fun run(): Long {
        val recorder = processor.renderer.pipeline
        // Runs on the recorder thread, so popping a segment never overlaps other recorder tasks.
        return withContext(recorder.scope) { PopFragmentTask(recorder) }
    }
}

package app.video

import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class IsRecordingCoroutine(private val processor: VideoProcessor) {
    suspend fun run(): Boolean {
        val recorder = processor.renderer.pipeline

        // Once the scope is closed, the flag is read directly instead of dispatching.
        if (recorder.scope.isActive) {
            return withContext(recorder.scope) {
                IsRecordingTask(recorder)
            }
        } else return recorder.recording
    }
}

package app.video

import kotlinx.coroutines.withContext

internal class PauseRecordingCoroutine {
    suspend fun VideoProcessor.run() {
        val recorder = renderer.pipeline
        // The pause is queued behind any recorder tasks already on this scope.
        withContext(recorder.scope) {
            PauseRecordingTask(recorder)
        }
    }
}

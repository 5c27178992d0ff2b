package app.video

internal class ResetRecordingCoroutine(private val recorder: VideoRecorder) {
    suspend fun run() {
        // Fields change on the caller's thread; there is no switch to recorder.scope.
        recorder.elapsedTime = 0L
        recorder.segments.clear()
        recorder.started = false
    }
}

/*
 * Resets a recorder to empty: elapsed time is set to zero, the segment list is cleared and started
 * is set to false. The scope argument is ignored.
 */
package app.video

import kotlinx.coroutines.CoroutineScope

internal class ResetRecordingCoroutine(private val recorder: VideoRecorder) : suspend (CoroutineScope) -> Unit {
    suspend fun run() {
        recorder.elapsedTime = 0L
        recorder.segments.clear()
        recorder.started = false
    }

    override suspend fun invoke(p1: CoroutineScope) {
        run()
    }
}

package app.video

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Drops all recorded segments and the elapsed time; run with runBlocking.
 */
class ResetRecordingContinuation(
    private val processor: VideoProcessor,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        processor.resetRecording()
    }
}

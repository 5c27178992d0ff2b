/*
 * Runs PauseRecordingTask for the processor's recorder on the recorder's own single-thread
 * context, the same context that the other recorder tasks switch to.
 */
package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

internal class PauseRecordingCoroutine : suspend (VideoProcessor) -> Unit {
    suspend fun VideoProcessor.run() {
        val recorder = renderer.pipeline
        withContext(recorder.scope) {
            PauseRecordingTask(recorder)()
        }
    }

    constructor(completion: Continuation<*>?)

    override suspend fun invoke(p1: VideoProcessor) {
        p1.run()
    }
}

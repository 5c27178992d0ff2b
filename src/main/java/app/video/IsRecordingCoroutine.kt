/*
 * Reports whether the processor's recorder is recording and returns the result as a Boolean.
 */
package app.video

import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class IsRecordingCoroutine(private val processor: VideoProcessor) : suspend (CoroutineScope) -> Boolean {
    suspend fun run(): Boolean {
        val recorder = processor.renderer.pipeline

        // When isActive reports the recorder's context as active, the check runs on that context
        // through IsRecordingTask; otherwise the recording flag is read directly on the caller's
        // thread.
        if (recorder.scope.isActive) {
            return withContext(recorder.scope) {
                IsRecordingTask(recorder)()
            }
        } else return recorder.recording
    }

    constructor(processor: VideoProcessor, completion: Continuation<*>?) : this(processor)

    override suspend fun invoke(p1: CoroutineScope): Boolean = run()
}

package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun VideoProcessor.runStopRecording() {

    // 录制器
    val recorder = this.renderer.pipeline
    // Uses the pipeline's scope, while start recording uses the renderer's.
    withContext(recorder.scope) {
        // 停止录制
        StopRecordingTask(recorder)
    }
}

/**
 * Stops recording and saves the video; submitted to the processor.
 */
class StopRecordingContinuation(completion: Continuation<*>?) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.runStopRecording()
    }
}

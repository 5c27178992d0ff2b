/*
 * Starts recording by switching to the renderer's scope and running a StartRecordingTask there.
 * StartRecordingContinuation wraps this as a suspend function that runs on the VideoProcessor it
 * is given.
 */
package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun VideoProcessor.runStartRecording() {

    // 视频渲染器
    val render = this.renderer

    withContext(render.scope) {
        // 开始录制
        StartRecordingTask(render)()
    }
}

/**
 * Starts or resumes recording; submitted to the processor.
 */
class StartRecordingContinuation(completion: Continuation<*>?) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.runStartRecording()
    }
}

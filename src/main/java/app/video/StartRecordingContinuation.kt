package app.video

import kotlinx.coroutines.withContext

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun VideoProcessor.runStartRecording() {

    // 视频渲染器
    val render = this.renderer

    // Runs on render.scope's context, and the caller suspends until the block returns.
    withContext(render.scope) {
        // 开始录制
        StartRecordingTask(render)
    }
}

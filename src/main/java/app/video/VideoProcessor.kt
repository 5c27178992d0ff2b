/*
 * Bridges the camera to a VideoRender and runs submitted suspend blocks on a companion scope. Each
 * other operation runs its task object as the withContext block: reset on the pipeline's
 * recordContext, preview rect on Main and aspect ratio on the render context.
 */
package app.video

import android.content.Context
import android.graphics.RectF
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio
import video.CameraBridge

class VideoProcessor(applicationContext: Context) : CameraBridge {
    @JvmField
    val renderer = VideoRender(applicationContext)

    fun summitOnCoroutine(block:suspend VideoProcessor.() -> Unit) {
        // Launched blocks are not awaited, so submit returns before the block runs.
        scope.launch {
            block()
        }
    }

    suspend fun resetRecording() {
        val pipeline = renderer.pipeline
        withContext(pipeline.recordContext, ResetRecordingCoroutine(pipeline))
    }

    suspend fun setCurrentPreviewRectF(rectF: RectF) {
        val videoRender1 = renderer
        val rectF1 = rectF
        withContext(Dispatchers.Main, SetPreviewRectTask(videoRender1, rectF1))
    }

    suspend fun setCurrentRatio(ratio: TuCameraAspectRatio) {
        val videoRender =renderer
        withContext(videoRender.renderContext, SetAspectRatioTask(ratio, videoRender))
    }

    override fun submit(block: suspend VideoProcessor.() -> Unit) {
        summitOnCoroutine(block)
    }

    companion object ProcessorCompanion{
        /**
         * With SupervisorJob, one failing block does not cancel its siblings. Every VideoProcessor
         * instance shares this scope, and RecorderQueueTask uses it too.
         */
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}

/*
 * Hands recording reset, preview-rectangle and aspect-ratio changes to task objects, running each
 * through withContext on the recorder's context, the main dispatcher or the render context.
 */
package app.video

import android.graphics.RectF
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio

class VideoProcessor(val renderer: VideoRender) {
    suspend fun resetRecording() {
        val pipeline = renderer.pipeline
        withContext(pipeline.recordContext, ResetRecordingCoroutine(pipeline))
    }
    
    suspend fun setCurrentPreviewRectF(rectF: RectF) {
        val videoRender1 = renderer
        val rectF1 = rectF
        // Preview rectangle updates run on the main thread, while the other two calls use contexts
        // owned by the renderer or its recorder.
        withContext(Dispatchers.Main, SetPreviewRectTask(videoRender1, rectF1))
    }
    
    suspend fun setCurrentRatio(ratio: TuCameraAspectRatio) {
        val videoRender =renderer
        withContext(videoRender.renderContext, SetAspectRatioTask(ratio, videoRender))
    }
}

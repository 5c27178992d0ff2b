/*
 * Starts recording on the pipeline's dispatcher with a copy of the renderer's optimized size. It
 * returns that coroutine's result, or null when no optimized size exists.
 */
package app.video

import org.lasque.tusdkpulse.core.struct.TuSdkSize

import kotlinx.coroutines.withContext

internal class StartRecordingTask(
    private val renderer: VideoRender
) : VideoRenderTask<Boolean?> {


    override suspend operator fun invoke(): Boolean? {
        val videoSize: TuSdkSize = renderer.getOptimizedSize()?.copy() ?: return null
        val pipeline = renderer.getPipeline()

        return withContext(pipeline.getDispatcher()) {
            StartRecordingCoroutine(pipeline, videoSize)
        }

    }


}

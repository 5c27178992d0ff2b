package app.video

import android.graphics.RectF
import kotlin.coroutines.Continuation

/**
 * Hands the preview's display rectangle to the renderer; submitted to the processor.
 */
class SetPreviewRectContinuation(
    private val rectF: RectF,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.setCurrentPreviewRectF(rectF)
    }
}

/*
 * Sets a recording listener by switching into the renderer pipeline's scope and running
 * SetListenerCoroutine2 there; SetListenerCoroutine wraps that call as a suspend function over a
 * VideoProcessor.
 */
package app.video

import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

suspend fun VideoProcessor.setListenerCoroutine(listener: RecordingListener) {
    val renderer = renderer.pipeline
    withContext(renderer.scope){
        SetListenerCoroutine2(renderer, listener).run()
    }
}

/**
 * Sets the recorder's listener; submitted to the processor.
 */
class SetListenerCoroutine(
    private val listener: RecordingListener,
    completion: Continuation<*>?
) : suspend (VideoProcessor) -> Unit {
    override suspend fun invoke(p1: VideoProcessor) {
        p1.setListenerCoroutine(listener)
    }
}

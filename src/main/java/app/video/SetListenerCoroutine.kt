package app.video

import kotlinx.coroutines.withContext

suspend fun VideoProcessor.setListenerCoroutine(listener: RecordingListener) {
    // This renderer is the pipeline, so the pipeline's own scope is used.
    val renderer = renderer.pipeline
    // The listener task is created inside the pipeline's context.
    withContext(renderer.scope){
        SetListenerCoroutine2(renderer, listener)
    }
}

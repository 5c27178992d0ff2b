package app.video

import kotlinx.coroutines.withContext

suspend fun VideoProcessor.setOrientationCoroutine(orientation: Int) {
    val renderer = renderer
    // The task is created inside the renderer's own context, not the caller's.
    withContext(renderer.scope){
        SetDeviceOrientationTask(renderer, orientation)
    }
}

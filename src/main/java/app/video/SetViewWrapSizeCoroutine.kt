package app.video

import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.struct.TuSdkSize

suspend fun VideoProcessor.setViewWrapSizeCoroutine(value: TuSdkSize) {
    val renderer = renderer
    // The size task is created inside the renderer's context, not the caller's.
    withContext(renderer.scope) {
        SetViewWrapSizeTask(value, renderer)
    }
}

package app.video

import com.lorvinia.pulse.filter.FilterPipe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoRender.VideoRenderTask(
    async: (RenderContext.(FilterPipe) -> Unit)?,
    resultOnUi: (RenderContext.() -> Unit)?
) {
    // Nothing runs, including resultOnUi, while filterPipe is null.
    filterPipe?.let { fp ->
        async?.invoke(this@VideoRenderTask, fp)
        // Only resultOnUi is moved to the main thread; async runs on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            resultOnUi?.invoke(this@VideoRenderTask)
        }
    }
}

/**
 * A step run on the render thread: invoked directly, or handed to withContext as its block.
 */
interface VideoRenderTask<T> : suspend (CoroutineScope) -> T {
    suspend operator fun invoke(): T

    override suspend fun invoke(p1: CoroutineScope): T = invoke()
}

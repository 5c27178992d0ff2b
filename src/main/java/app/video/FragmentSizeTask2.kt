/*
 * Counts kept segments. While the pipeline's scope is active, FragmentSizeTask runs inside that
 * scope. Once the scope is inactive, the size of the pipeline's segments list is read directly.
 */
package app.video

import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun VideoProcessor.FragmentSizeTask2() = if (renderer.pipeline.scope.isActive) {
    renderer.pipeline.run {
        withContext(scope) {
            FragmentSizeTask()
        }
    }
} else {
    renderer.pipeline.segments.size
}

/**
 * The number of kept segments; run with runBlocking.
 */
class FragmentSizeTask2(
    private val processor: VideoProcessor,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Int {
    /**
     * Ignores the given scope and delegates to the extension on the held processor.
     */
    override suspend fun invoke(p1: CoroutineScope): Int = processor.FragmentSizeTask2()
}

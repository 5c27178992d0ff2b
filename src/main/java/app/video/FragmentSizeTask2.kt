package app.video

import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * With the pipeline scope inactive, segments.size is read directly without switching context.
 */
suspend fun VideoProcessor.FragmentSizeTask2() = if (renderer.pipeline.scope.isActive) {
    renderer.pipeline.run {
        withContext(scope) {
            FragmentSizeTask()
        }
    }
} else {
    renderer.pipeline.segments.size
}

package app.video

import kotlinx.coroutines.withContext

suspend fun VideoProcessor.SpeedChangeTask(speed: Float) {
    renderer.pipeline.run {
        // Inside run, scope resolves to the pipeline's scope, not the companion's.
        withContext(scope) {
            SpeedChange(speed)
        }
    }
}

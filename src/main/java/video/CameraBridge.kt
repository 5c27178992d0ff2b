package video

import app.video.VideoProcessor

/**
 * Takes blocks to run on the camera's video processor.
 */
interface CameraBridge {
    fun submit(block: suspend VideoProcessor.() -> Unit)
}

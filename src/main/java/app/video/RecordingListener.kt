package app.video

import beautyfx.RecordingState

/**
 * Told on the main thread when the recorder's state changes (paused, completed, saved).
 */
interface RecordingListener {
    fun applyFilter(state: RecordingState)
}

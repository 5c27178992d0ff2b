package app.video

import android.media.AudioRecord
import kotlinx.coroutines.withContext

internal class StartAudioRecordingCoroutine(private val recorder: VideoRecorder) {
    suspend fun run(): Boolean {
        val rec = recorder.audioRecord ?: return false
        // Only an initialized AudioRecord can start; a throw from startRecording also returns
        // false.
        if (rec.state != AudioRecord.STATE_INITIALIZED) return false
        val ui = runCatching { rec.startRecording() }
        if (ui.isFailure) return false
        // The queue task is scheduled only after audio capture has started.
        withContext(recorder.scope) {
            RecorderQueueTask(recorder)
        }
        return true
    }
}

/**
 * Starts the loop that feeds recorded audio to the exporter.
 */
suspend fun RecorderQueueTask(recorder: VideoRecorder) {
    recorder.RecorderQueueTask()
}

/**
 * Starts audio capture; false when it can't start.
 */
suspend fun VideoRecorder.startAudioRecordingCoroutine(): Boolean = StartAudioRecordingCoroutine(this).run()

/*
 * Cancels any earlier encoder job, then launches an IO coroutine on the processor's shared scope.
 * The coroutine reads audio from audioRecord and passes each chunk to the exporter with a
 * timestamp measured from recoverElapsedTime.
 */
package app.video

import android.media.AudioRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

suspend fun VideoRecorder.RecorderQueueTask() {
    encoder?.cancel()
    encoder = VideoProcessor.scope.launch(Dispatchers.IO) {
        val bytes = ByteArray(width)
        // The loop stops on cancellation, when recording ends, when exporter or audioRecord is
        // null, or when the recorder is not recording.
        while (coroutineContext[Job]?.isActive != false) {
            if (!isRecorder || exporter == null || audioRecord == null) {
                break
            }
            if (audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                // An exception from read counts as zero bytes, so that chunk is skipped.
                val deviation = try {
                    audioRecord!!.read(bytes, 0, height)
                } catch (e: Throwable) {
                    0
                }
                if (deviation <= 0) {
                    continue
                }
                audioTime = System.currentTimeMillis() - recoverElapsedTime
                exporter!!.sendAudioData(bytes, deviation, audioTime)
            } else {
                break
            }
        }
    }
}

/*
 * Creates the recorder's microphone AudioRecord and stores it on the recorder if none exists yet.
 * Returns true when a recorder already exists or the new one initialises, and false otherwise.
 */
package app.video

import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log

internal class InitAudioRecorderTask(
    private val recorder: VideoRecorder
) : VideoRecorderTask<Boolean> {
    override suspend operator fun invoke(): Boolean {
        if (recorder.getAudioRecord() != null) {
            return true
        }
        // 44.1 kHz, stereo input, 16-bit PCM
        val minBufferSize = AudioRecord.getMinBufferSize(
            44100,
            12,
            2
        )
        // -2 is AudioRecord.ERROR_BAD_VALUE, meaning this parameter combination is not supported.
        if (-2 == minBufferSize) {
            Log.d("videoRecorder", "initAudioRecorder ERROR_BAD_VALUE =" + minBufferSize)
            return false
        }
        recorder.setHeight(4096)
        // minBufferSize * 4 is already a multiple of 4, so the result is four times the minimum;
        // for example, 3584 gives 14336.
        val bufferSize = minBufferSize * 4 / 4 * 4
        recorder.setWidth(bufferSize)
        // Other negative results end here too; for example, -1 becomes -4.
        if (recorder.getWidth() < 1) {
            return false
        }
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            44100,
            12,
            2,
            recorder.getWidth()
        )
        // State 1 is STATE_INITIALIZED. On failure the instance is released and nothing is stored.
        if (audioRecord.state == 1) {
            recorder.setAudioRecord(audioRecord)
            return true
        } else {
            Log.d("videoRecorder", "initAudioRecorder failed")
            audioRecord.release()
            return false
        }
    }
}

/**
 * Makes the AudioRecord if there is none; false when it can't be made.
 */
suspend fun VideoRecorder.initAudioRecorderTask(): Boolean = InitAudioRecorderTask(this)()

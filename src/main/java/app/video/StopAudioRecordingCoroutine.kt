/*
 * Cancels and awaits the encoder, then stops and releases audio, ignoring failures, and clears
 * both fields.
 */
package app.video

import kotlinx.coroutines.cancelAndJoin

suspend fun StopAudioRecordingCoroutine(recorder: VideoRecorder)
{
    recorder.encoder?.cancelAndJoin()
    recorder.encoder = null
    recorder.audioRecord?.runCatching()
    {
        runCatching { this.stop() }
        this.release()
    }
    recorder.audioRecord = null
}

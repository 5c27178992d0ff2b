/*
 * Assigns the stored listener to the recorder when run is called.
 */
package app.video

internal class SetListenerCoroutine2(
    private val recorder: VideoRecorder,
    private val listener: RecordingListener
) {
    suspend fun run() {
        recorder.listener = listener
    }
}

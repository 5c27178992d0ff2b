/*
 * Reports whether the recorder is currently in its recording state.
 */
package app.video

class IsRecordingTask(
    private val recorder: VideoRecorder
) : VideoRecorderTask<Boolean> {


    override suspend fun invoke(): Boolean {
        return recorder.getRecording()
    }


}

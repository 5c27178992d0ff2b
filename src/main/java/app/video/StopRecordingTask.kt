package app.video

/**
 * Closes the segment being recorded, if any, then saves all segments as one video.
 */
suspend fun StopRecordingTask(recorder: VideoRecorder) {
    PauseRecordingTask(recorder)()
    recorder.stopRecording()
}

package beautyfx

/**
 * The states of a video recording, from the first segment to the saved file.
 */
enum class RecordingState {
    Recording,
    Paused,
    RecordCompleted,
    RecordTimeOut,
    Saving,
    SaveCompleted,
    SaveFailed
}

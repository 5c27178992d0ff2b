/*
 * Extension accessors over VideoRecorder's recording flag and frame width and height, for other
 * code in this module; isRecorder reads the same flag that isRecording reads and writes.
 */
package app.video

/**
 * Whether a segment is being recorded.
 */
internal var VideoRecorder.isRecording: Boolean
    get() = recording
    set(value) {
        recording = value
    }

internal val VideoRecorder.isRecorder: Boolean
    get() = recording

internal fun VideoRecorder.getWidth(): Int = width

internal fun VideoRecorder.setWidth(value: Int) {
    width = value
}

internal fun VideoRecorder.setHeight(value: Int) {
    height = value
}

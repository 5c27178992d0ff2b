/*
 * Returns how many segments the recorder currently keeps in its list.
 */
package app.video

internal class FragmentSizeTask(
    private val recorder: VideoRecorder
) : VideoRecorderTask<Int> {
    override suspend operator fun invoke(): Int {
        return recorder.segments.size
    }
}

/**
 * The number of kept segments.
 */
suspend fun VideoRecorder.FragmentSizeTask(): Int = FragmentSizeTask(this)()

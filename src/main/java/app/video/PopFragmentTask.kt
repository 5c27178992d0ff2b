/*
 * Removes the last kept segment, subtracts its duration from the elapsed time and clears the
 * started flag. It returns the resulting elapsed time, which stays unchanged when the list is
 * empty.
 */
package app.video

internal class PopFragmentTask(
    private val recorder: VideoRecorder
) : VideoRecorderTask<Long> {
    override suspend operator fun invoke(): Long {
        val segments = recorder.getSegments()
        val removedItem = if (segments.isEmpty()) {
            null
        } else {
            segments.removeAt(segments.lastIndex)
        }
        removedItem?.let {
            recorder.setElapsedTime(recorder.getElapsedTime() - it.fragmentDuration)
            recorder.setStarted(false)
        }
        return recorder.getElapsedTime()
    }
}

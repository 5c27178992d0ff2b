/*
 * Ends the current segment. It stops audio on the recorder's dispatcher, keeps the segment if it
 * is long enough, and adds its time to the elapsed total. It then resets per-segment state, closes
 * the exporter and notifies the listener on the main thread.
 */
package app.video

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import beautyfx.RecordingState as DetailPagerAdapter

internal class PauseRecordingTask(
    private val recorder: VideoRecorder
) : VideoRecorderTask<Unit?> {


    override suspend operator fun invoke() {
        // Returns early when not recording, so repeated pauses do nothing.
        if (!this.recorder.getRecording()) {
            return
        }
        this.recorder.setRecording(false)

        withContext(recorder.getDispatcher()) {
            StopAudioRecordingCoroutine(recorder)
        }



        val fragmentDuration = recorder.getStartTime()
        if (fragmentDuration > 100) {
            recorder.getSettings()?.let {
                it.fragmentDuration = fragmentDuration
                recorder.getSegments().add(it)
            }
        }
        recorder.setElapsedTime(recorder.getElapsedTime() + recorder.getStartTime())
        recorder.setSettings(null)
        recorder.setPausedAt(0)
        recorder.setStartTime(0)
        val it2 = recorder.exporter
        it2?.close()
        recorder.setExporter(null)
        withContext(Dispatchers.Main) {
            recorder.getListener()?.applyFilter(DetailPagerAdapter.Paused)
        }


    }


}

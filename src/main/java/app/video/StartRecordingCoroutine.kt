/*
 * Starts a video recording. It returns at once if a recording is already running, refuses near a
 * five-minute cap, and rounds the frame size down to the supported grid. It then prepares audio,
 * opens a file exporter if none exists, starts audio capture and reports Recording on the main
 * thread. Any failure after audio preparation releases the audio recorder and returns false.
 */
package app.video

import app.camera.Features
import app.util3.CacheDirs
import com.fenvaro.tucamera.CameraActivity
import com.lorvinia.pulse.filter.FileExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.struct.TuSdkSize
import util.TextMeasure
import beautyfx.RecordingState as RecordState

suspend fun StartRecordingCoroutine(recorder: VideoRecorder, processSize: TuSdkSize) : Boolean
{
    if (recorder.isRecording)
    {
        return true
    }
    val currentDuration = recorder.elapsedTime
    // The cap is 300000 ms. With 299950 ms already elapsed, 299950 + 100 exceeds it, so the
    // listener gets RecordTimeOut and no recording starts.
    if (currentDuration + 100L > 5 * 60 * 1000)
    {
        "startRecording reach max currentDuration $currentDuration".log("videoRecorder")
        withContext(Dispatchers.Main)
        {
            (recorder.listener as CameraActivity?)?.onRecordStateChanged(RecordState.RecordTimeOut)
        }
        return false
    }
    recorder.size = processSize.copy()
    recorder.size?.let()
    {
        // round down to a multiple of the supported size
        if (it.width % Features.supportSize.width != 0)
            // For example, with a supported width of 16, a width of 1085 loses 1085 % 16 = 13 and
            // becomes 1072.
            it.width -= it.width % Features.supportSize.width
        if (it.height % Features.supportSize.height != 0)
            it.height -= it.height % Features.supportSize.height
    }
    // If audio preparation fails, the function returns before any exporter is made, so there is
    // nothing to release.
    if (!withContext(recorder.scope) { recorder.initAudioRecorderTask() })
    {
        return false
    }

    // An existing exporter is reused. A new one is opened only when none is set: stereo at 44100
    // Hz and 30 fps, with keyframe interval 10 and the recorder's speed as stretch.
    var success = recorder.exporter != null
    if (recorder.exporter == null)
    {
        recorder.size?.let()
        {
            val target = CacheDirs.getCacheFile(
                recorder.context,
                "/cache_${System.currentTimeMillis()}.mp4"
            ).absolutePath
            if (target == null)
            {
                success = false
            }
            else
            {
                val config = FileExporter.Config()
                config.channels = 2
                config.height = it.height
                config.width = it.width
                config.sampleRate = 44100
                config.framerate = 30
                config.stretch = recorder.speed
                config.savePath = target
                config.keyint = 10
                config.pitchType = 0
                val exporter = FileExporter()
                if (exporter.open(config))
                {
                    recorder.exporter = exporter
                    recorder.settings = VideoFragmentItem(target)
                    success = true
                }
                else
                {
                    "FileExporter init failed".log("videoRecorder")
                    recorder.settings = null
                }
            }
        }
    }

    // Reached when size was null or the exporter failed to open. The audio recorder prepared above
    // is released.
    if (!success)
    {
        "release audio recorder".log("videoRecorder")
        recorder.audioRecord?.release()
        recorder.audioRecord = null
        return false
    }

    // lastTime is set only when it is zero, so a value left by an earlier start is kept.
    if (recorder.lastTime == 0L)
    {
        recorder.lastTime = System.currentTimeMillis()
    }
    recorder.isRecording = true
    // a recording that may start is under the cap, so the cap's completion may come again
    recorder.hasRecorderCompleted = false
    // If audio capture fails to start, the flag and lastTime set above are rolled back and audio
    // is released. The exporter stays open.
    if (!withContext(recorder.scope) { recorder.startAudioRecordingCoroutine() })
    {
        recorder.isRecording = false
        recorder.lastTime = 0L
        recorder.audioRecord?.release()
        recorder.audioRecord = null
        return false
    }
    withContext(Dispatchers.Main)
	{
        (recorder.listener as CameraActivity?)?.onRecordStateChanged(RecordState.Recording)
    }
    // isRestart is cleared only once recording has fully started.
    recorder.isRestart = false
    return true
}

internal fun String.log(tag: String) {
    TextMeasure.log(tag, this)
}

/*
 * Tells the recorder's listener, as a CameraActivity, that recording timed out; a null listener is
 * skipped.
 */
package app.video

import com.fenvaro.tucamera.CameraActivity
import beautyfx.RecordingState as RecordState

suspend fun StartRecordingTimeOutCoroutine(recorder: VideoRecorder)
{
    (recorder.listener as CameraActivity?)?.onRecordStateChanged(RecordState.RecordTimeOut)
}

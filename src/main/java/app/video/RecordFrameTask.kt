/*
 * Sends each frame to the exporter while recording and rescales the elapsed time by the recording
 * speed. It then reports progress against 300000 on the main thread. Once progress reaches 1, it
 * reports completion a single time.
 */
package app.video

import com.fenvaro.tucamera.CameraActivity
import com.lorvinia.pulse.filter.Image
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import beautyfx.RecordingState as RecordState

suspend fun VideoRecorder.RecordFrameTask(input: Image) {
    // 如果正在录制视频则对视频数据编码
    if (exporter != null && isRecorder) {
        //时间戳
        durationTime = System.currentTimeMillis() - recoverElapsedTime
        // 将数据帧输入队列，并对视频数据编码
        exporter!!.sendImage(input, durationTime)

        // 按录制速度换算时长
        val calculateDuration = (durationTime * speed).toLong()
        // durationTime now holds the speed-scaled value rather than the raw timestamp sent to the
        // exporter above.
        durationTime = calculateDuration
        // For example, durationTime 10000 at speed 2.0 gives 20000; with elapsedTime 40000,
        // progress is 60000 / 300000 = 0.2.
        val progress = (calculateDuration + elapsedTime) / 300000.0f
        if (progress >= 1.0f) {
            // hasRecorderCompleted stops later frames past the limit from repeating the completion
            // callback.
            if (!hasRecorderCompleted) {
                hasRecorderCompleted = true
                // 录制完成后回调
                withContext(Dispatchers.Main) {
                    listener?.apply {
                        // The listener is cast to CameraActivity, so any other listener type
                        // throws ClassCastException.
                        val activity = this as CameraActivity
                        activity.updateRecordProgress(1.0f, 300000L) //跟新进度100%
                        activity.applyFilter(RecordState.RecordCompleted)
                    }
                }
            }
        } else {
            // 实时更新录制进度
            withContext(Dispatchers.Main) {
                listener?.apply {
                    (this as CameraActivity).updateRecordProgress(
                        progress,
                        calculateDuration + elapsedTime
                    )
                }
            }
        }
    }
}

/**
 * Encodes the frame while recording.
 */
suspend fun VideoRecorder.recordFrame(input: Image) {
    RecordFrameTask(input)
}

package app.video

import android.media.MediaScannerConnection
import android.net.Uri
import util.TextMeasure

/**
 * Told when the media scanner has added the saved video.
 */
class ScanCompletedListener(
    private val outputPath: String,
    private val recorder: VideoRecorder
) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        TextMeasure.log("videoRecorder", "scanned $outputPath as $uri")
    }
}

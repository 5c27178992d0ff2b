/*
 * Ends a recording by turning the collected segments into one MP4 in the camera directory, then
 * reports the result. stopRecording builds MediaStore metadata and either merges several segments
 * or renames a single one on the IO dispatcher. It then clears the segment list and elapsed time,
 * and on the main thread starts a media scan and updates the listener's record view.
 */
package app.video

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.provider.MediaStore
import com.fenvaro.tucamera.CameraActivity
import com.lorvinia.pulse.filter.FileExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.struct.TuSdkSize
import org.lasque.tusdkpulse.core.utils.FileHelper
import app.util3.CacheDirs
import app.util3.CameraDirs
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext

class VideoRecorder {
    lateinit var context: Context
    lateinit var recordContext: CoroutineContext
    private var size: TuSdkSize? = null
    @JvmField
    val segments: ArrayList<VideoFragmentItem> = ArrayList()
    private var elapsedTime: Long = 0
    @JvmField
    var listener: RecordingListener? = null

    suspend fun stopRecording() {
        // With no segments, nothing was recorded, so the method returns without touching files or
        // the listener.
        if (segments.isEmpty()) {
            return
        }

        val localSize = size // 缓存 size

        val nowMs = System.currentTimeMillis()
        val date = Date(nowMs)
        val dateTaken = date.time
        // Millisecond precision in the name keeps two recordings stopped within the same second
        // from sharing an output path.
        val fileName =
            "VID_${SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(date)}"

        // 准备 ContentValues
        val contentValues = ContentValues(11).apply {
            put(MediaStore.MediaColumns.TITLE, fileName)
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Video.Media.DATE_TAKEN, dateTaken)
            // DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds, so the same
            // timestamp is divided by 1000.
            put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            localSize?.let {
                put(MediaStore.Video.VideoColumns.WIDTH, it.width)
                put(MediaStore.Video.VideoColumns.HEIGHT, it.height)
                put(MediaStore.MediaColumns.RESOLUTION, "${it.width}x${it.height}")
            }

            // From Android Q the entry is marked pending under a relative path, and earlier
            // versions put the absolute file path in DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.IS_PENDING, 1)
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
            } else {
                @Suppress("DEPRECATION")
                put(MediaStore.MediaColumns.DATA, "${CameraDirs.cameraPath}/$fileName.mp4")
            }
        }

        var success = false
        // TITLE holds fileName, so this path matches the DATA value written for older releases.
        val outputPath = "${CameraDirs.cameraPath}/${contentValues.getAsString(MediaStore.MediaColumns.TITLE)}.mp4"

        if (segments.size > 1) {
            // Segments with fragmentDuration under 300 are left out of the merge, and if all are
            // short, success stays false.
            val validFiles = segments.filter { it.fragmentDuration >= 300 }.map { it.path }

            if (validFiles.isNotEmpty()) {
                val availableBytes = CacheDirs.getAvailableBytes(context)
                // Merging runs only with at least 500 MiB (524,288,000 bytes) free.
                if (availableBytes >= 500L * 1024L * 1024L) {
                    withContext(Dispatchers.IO) {
                        success = FileExporter.MergeVideoFiles(outputPath, validFiles.toTypedArray())
                    }
                }
            }
        } else {
            // A lone segment is renamed to the output path instead of merged, and only if its
            // duration is at least 300.
            val item = segments[0]
            if (item.fragmentDuration >= 300) {
                withContext(Dispatchers.IO) {
                    val outputFile = File(outputPath)
                    val inputFile = File(item.path)
                    success = FileHelper.rename(inputFile, outputFile)
                }
            }
        }
        // Segments and elapsed time are reset whether or not saving succeeded.
        segments.clear()
        elapsedTime = 0

        withContext(Dispatchers.Main) {
            if (success) {
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(outputPath),
                    arrayOf("video/*"),
                    ScanCompletedListener(outputPath, this@VideoRecorder)
                )
            }

            listener?.apply {
                val targetPath = outputPath

                val fileStatus = if (success) DetailPagerAdapter.SaveCompleted else DetailPagerAdapter.SaveFailed

                // The listener must be a CameraActivity, or this cast throws.
                val activity = this as CameraActivity
                activity.recordView.updateSavedPath(targetPath)
                activity.recordView.updateSaveStatus(fileStatus)
            }
        }
    }
}

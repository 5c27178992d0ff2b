/*
 * Holds the state of a recording made in segments: timing markers, elapsed time, audio source,
 * encoder job and the list of recorded fragments. Recorder work runs on a single-thread context
 * created with the object. releaseRecorder pauses, deletes the cache folder and releases the GL
 * context, then closes that thread, so nothing may use the scope afterwards. stopRecording turns
 * the segments into one MP4 in the camera folder, by renaming a single segment or merging several.
 * It then clears the segments, scans the file and reports the outcome to the listener.
 */
package app.video

import android.content.Context
import android.media.AudioRecord
import app.util3.CacheDirs
import com.fenvaro.tucamera.CameraActivity
import com.lorvinia.pulse.filter.FileExporter
import com.lorvinia.pulse.utils.gl.GLContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.struct.TuSdkSize
import java.io.File
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.os.Build
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import org.lasque.tusdkpulse.core.utils.FileHelper
import app.util3.CameraDirs
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import beautyfx.RecordingState as DetailPagerAdapter

class VideoRecorder {
    /**
     * Property initializers run before this body, so scope already exists when it is copied into
     * recordContext.
     */
    constructor(applicationContext: Context) {
        context = applicationContext
        recordContext = scope
    }

    /**
     * This is the dedicated thread for recorder work. releaseRecorder closes it, and it cannot be
     * reused after that.
     */
    internal val scope = newSingleThreadContext("co_video_movie_rec")
    lateinit var context: Context
    lateinit var recordContext: CoroutineContext
    internal var listener: RecordingListener? = null
    internal var recording = false
    internal var elapsedTime: Long = 0
    /**
     * This is the backing value for durationTime; getStartTime and setStartTime read and write the
     * same field.
     */
    private var startTime: Long = 0
    internal var audioRecord: AudioRecord? = null
    internal var speed = 1.0f

    var width = 0
    var height = 0
    /**
     * This is the single backing value behind lastTime, recoverElapsedTime and setPausedAt.
     */
    private var pausedAt: Long = 0
    private var resumedAt: Long = 0
    internal var started = false
    private var glContext: GLContext? = null
    internal var encoder: Job? = null
    internal var settings: VideoFragmentItem? = null
    /**
     * Fragments are kept in recording order. stopRecording consumes and clears them, and
     * ResetRecordingCoroutine also clears them.
     */
    internal val segments = ArrayList<VideoFragmentItem>()
    internal var size: TuSdkSize? = null
    internal var exporter: FileExporter? = null

    /**
     * Timestamp the current segment's frames are measured from; 0 until a start sets it.
     */
    internal var lastTime: Long
        get() = pausedAt
        set(value) {
            pausedAt = value
        }

    /**
     * Returns the same stored value as lastTime; there is no separate storage.
     */
    internal val recoverElapsedTime: Long
        get() = pausedAt

    /**
     * Length of the current segment in ms, scaled by the speed; a pause keeps it as the segment's
     * duration.
     */
    internal var durationTime: Long
        get() = startTime
        set(value) {
            startTime = value
        }

    internal var audioTime: Long = 0

    internal var hasRecorderCompleted = false

    internal var isRestart = false

    fun getDispatcher(): CoroutineContext = scope

    fun getRecording(): Boolean = recording

    fun setRecording(value: Boolean) {
        recording = value
    }

    fun getElapsedTime(): Long = elapsedTime

    fun setElapsedTime(value: Long) {
        elapsedTime = value
    }

    fun getStartTime(): Long = startTime

    fun setStartTime(value: Long) {
        startTime = value
    }

    fun setPausedAt(value: Long) {
        pausedAt = value
    }

    fun setStarted(value: Boolean) {
        started = value
    }

    fun getAudioRecord(): AudioRecord? = audioRecord

    fun setAudioRecord(value: AudioRecord?) {
        audioRecord = value
    }

    fun setGlContext(value: GLContext?) {
        glContext = value
    }

    fun getSettings(): VideoFragmentItem? = settings

    fun setSettings(value: VideoFragmentItem?) {
        settings = value
    }

    fun getSegments(): ArrayList<VideoFragmentItem> = segments

    fun getListener(): RecordingListener? = listener

    fun setExporter(value: FileExporter?) {
        exporter = value
    }

    suspend fun releaseRecorder() {
        // The finally block closes the thread even if pausing, deleting the cache or releasing the
        // GL context throws.
        try { withContext(scope) {
            // The listener is dropped first, so nothing done during release reaches it.
            listener = null
            withContext(scope) {
                PauseRecordingTask(this@VideoRecorder)()
            }
            // Remove the temporary recording cache; a failed delete is ignored
            val dir = File(CacheDirs.getCachePath(context), "cooCacheCamera")
            try { CacheDirs.deleteRecursively(dir) } catch (e: Exception) { CameraActivity.logLevel }
            // glContext must have been set through setGlContext before this point, or the non-null
            // assertion throws; the thread is still closed.
            glContext!!.unMakeCurrent()
        } } finally {
            scope.close()
        }
    }

    suspend fun stopRecording() {
        // With no segments, nothing is written, cleared or reported to the listener.
        if (segments.isEmpty()) {
            return
        }

        val localSize = size // 缓存 size

        val nowMs = System.currentTimeMillis()
        val date = Date(nowMs)
        val dateTaken = date.time
        // The millisecond field makes each name unique down to the millisecond, so two stops
        // within the same second get different names.
        val fileName =
            "VID_${SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(date)}"

        // 准备 ContentValues
        val contentValues = ContentValues(11).apply {
            put(MediaStore.MediaColumns.TITLE, fileName)
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Video.Media.DATE_TAKEN, dateTaken)
            // DATE_TAKEN is stored in milliseconds, while DATE_MODIFIED is converted to seconds.
            put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            localSize?.let {
                put(MediaStore.Video.VideoColumns.WIDTH, it.width)
                put(MediaStore.Video.VideoColumns.HEIGHT, it.height)
                put(MediaStore.MediaColumns.RESOLUTION, "${it.width}x${it.height}")
            }

            // From Android 10 the entry is marked pending and placed by relative path. Older
            // versions store the absolute file path in DATA instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.IS_PENDING, 1)
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
            } else {
                @Suppress("DEPRECATION")
                put(MediaStore.MediaColumns.DATA, "${CameraDirs.cameraPath}/$fileName.mp4")
            }
        }

        var success = false
        // The output path is always the camera folder plus the title, whatever the Android
        // version.
        val outputPath = "${CameraDirs.cameraPath}/${contentValues.getAsString(MediaStore.MediaColumns.TITLE)}.mp4"

        if (segments.size > 1) {
            // Segments shorter than 300 are dropped. For example, durations 1200, 250 and 800
            // merge only the first and third.
            val validFiles = segments.filter { it.fragmentDuration >= 300 }.map { it.path }

            if (validFiles.isNotEmpty()) {
                val availableBytes = CacheDirs.getAvailableBytes(context)
                // Merging requires at least 524,288,000 bytes (500 MiB) of free space; with less,
                // success stays false.
                if (availableBytes >= 500L * 1024L * 1024L) {
                    withContext(Dispatchers.IO) {
                        success = FileExporter.MergeVideoFiles(outputPath, validFiles.toTypedArray())
                    }
                }
            }
        } else {
            val item = segments[0]
            // A lone segment is moved by rename rather than copied. If it is shorter than 300, no
            // file is saved.
            if (item.fragmentDuration >= 300) {
                withContext(Dispatchers.IO) {
                    val outputFile = File(outputPath)
                    val inputFile = File(item.path)
                    success = FileHelper.rename(inputFile, outputFile)
                }
            }
        }
        // The segments and elapsed time are reset whether or not the save succeeded.
        segments.clear()
        elapsedTime = 0

        // Scanning and the view updates run on the main thread.
        withContext(Dispatchers.Main) {
            if (success) {
                // The media scan is requested only when the file was actually produced.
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

                // The listener must be a CameraActivity; any other listener makes this cast throw.
                val activity = this as CameraActivity
                activity.recordView.updateSavedPath(targetPath)
                // The path and the status are both pushed even on failure, so the view can show
                // the failed save.
                activity.recordView.updateSaveStatus(fileStatus)
            }
        }
    }
}

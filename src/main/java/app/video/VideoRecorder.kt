package app.video

import android.content.Context
import android.media.AudioRecord
import app.util3.CacheDirs
import bi.e1_2
import com.fenvaro.tucamera.CameraActivity
import com.lorvinia.pulse.filter.FileExporter
import com.lorvinia.pulse.utils.gl.GLContext
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import org.lasque.tusdkpulse.core.struct.TuSdkSize
import java.io.File

internal class VideoRecorder(applicationContext: Context) {
    /**
     * Single thread that runs recorder tasks in order; releaseRecorder closes it.
     */
    internal val scope = newSingleThreadContext("co_video_movie_rec")
    private val context: Context = applicationContext
    internal var listener: RecordingListener? = null
    internal var recording = false
    internal var elapsedTime: Long = 0
    private var startTime: Long = 0
    internal var audioRecord: AudioRecord? = null
    private var speed = 1.0f

    var width = 0
    var height = 0
    private var pausedAt: Long = 0
    private var resumedAt: Long = 0
    internal var started = false
    private var glContext: GLContext? = null
    private var encoder: e1_2? = null
    private var settings: VideoFragmentItem? = null
    internal val segments = ArrayList<VideoFragmentItem>()
    private var size: TuSdkSize? = null
    private var exporter: FileExporter? = null

    suspend fun releaseRecorder() {
        withContext(scope) {
            // Cleared first so pausing below has no listener to notify.
            listener = null
            withContext(scope) {
                PauseRecordingTask(this@VideoRecorder)
            }
            // Remove the temporary recording cache; a failed delete is ignored
            val dir = File(CacheDirs.getCachePath(context), "cooCacheCamera")
            // A failed delete is swallowed so release still unbinds the GL context.
            try { CacheDirs.deleteRecursively(dir) } catch (e: Exception) { CameraActivity.logLevel }
            // Throws if no GL context was ever set.
            glContext!!.unMakeCurrent()
        }
        // Closed only after the block above has finished on this same thread.
        scope.close()
    }
}

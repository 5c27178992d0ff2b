package com.fenvaro.tucamera

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import app.util3.CameraDirs
import com.fenvaro.lib.photos.editor.EditorTestHost
import java.io.DataInputStream
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The camera's video mode as the home's launcher opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CameraVideoTest.MediaScanner::class])
class CameraVideoTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Android's media scanner gives a scanned file its row in the media store; Robolectric's only keeps the path. */
    @Implements(MediaScannerConnection::class)
    class MediaScanner {
        companion object {
            @JvmStatic
            @Implementation
            fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
                for (path in paths) {
                    val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put("_data", path) })
                    callback?.onScanCompleted(path, uri)
                }
            }
        }
    }

    @Before
    fun start() {
        // a device keeps the public folders in its storage; the app keeps the camera folder it first saw
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val storage = File(CameraDirs.cameraPath).parentFile!!.parentFile!!
        File(CameraDirs.cameraPath).deleteRecursively()
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
        CameraTestHost.setUp()
    }

    @After
    fun tearDown() = EditorTestHost.tearDown()

    private fun openVideoMode(): CameraActivity = CameraTestHost.open(1)

    /** Lets the clock and the camera's frames run for ms. */
    private fun run(ms: Long) {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** A finger down on the shutter (or up), as a user holds it to film. */
    private fun touch(activity: CameraActivity, action: Int) {
        val now = SystemClock.uptimeMillis()
        activity.recordView.shutterButton.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0))
        run(400)
    }

    /** Holds the shutter down for ms and lets it go: a segment. */
    private fun film(activity: CameraActivity, ms: Long) {
        val segments = activity.queryIntValue()
        touch(activity, MotionEvent.ACTION_DOWN)
        EditorTestHost.waitFor { activity.queryBooleanValue() }
        run(ms)
        touch(activity, MotionEvent.ACTION_UP)
        EditorTestHost.waitFor { !activity.queryBooleanValue() && activity.queryIntValue() == segments + 1 }
    }

    /** The camera folder's videos, by their files. */
    private fun cameraVideos(): List<String> = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        arrayOf("_data"), "relative_path like ?", arrayOf("DCIM/Camera%"), null)!!.use { c ->
        (0 until c.count).map { c.moveToPosition(it); c.getString(0) }
    }

    /** The video's speed and frames, by the container the exporter writes. */
    private fun speedAndFrames(path: String): Pair<Float, Int> = DataInputStream(File(path).inputStream().buffered()).use { input ->
        input.skipBytes(4 + 5 * 4)
        val speed = input.readFloat()
        var frames = 0
        while (input.available() > 0) {
            if (input.readByte() == 'V'.code.toByte()) frames++
            input.readLong()
            input.skipBytes(input.readInt())
        }
        speed to frames
    }

    @Test
    fun segmentsAtTheChosenSpeedLessTheRolledBackOneAreSavedAsOneVideoInTheCameraFolder() {
        val activity = openVideoMode()
        val view = activity.recordView
        view.findViewById<View>(R.id.lsq_speedButton).performClick()
        view.speedBar.findViewWithTag<View>("2.0").performClick()
        film(activity, 800)
        film(activity, 800)
        view.findViewById<View>(R.id.btn_recording_rollback).performClick()
        assertEquals(1, activity.queryIntValue())
        film(activity, 800)
        val segments = activity.cameraBridge.renderer.pipeline.getSegments().map { speedAndFrames(it.path) }
        view.findViewById<View>(R.id.btn_recording_confirm).performClick()
        EditorTestHost.waitFor { cameraVideos().size == 1 }
        // the first and the last segment, joined, at the speed chosen
        assertEquals(2f to segments.sumOf { it.second }, speedAndFrames(cameraVideos().single()))
        assertTrue(segments.all { it.first == 2f && it.second > 0 })
    }

    @Test
    fun aSegmentHeldPastFiveMinutesStopsAtTheCapAndTheShutterStartsNoMoreUntilItIsSaved() {
        val activity = openVideoMode()
        val shutter = activity.recordView.shutterButton
        touch(activity, MotionEvent.ACTION_DOWN)
        EditorTestHost.waitFor { activity.queryBooleanValue() }
        // five minutes of wall clock pass while the finger stays down
        activity.cameraBridge.renderer.pipeline.setPausedAt(System.currentTimeMillis() - 300000)
        run(400)
        EditorTestHost.waitFor { !activity.queryBooleanValue() && activity.queryIntValue() == 1 }
        assertEquals(shutter.maxProgress, shutter.currentProgress)
        assertEquals("05:00", activity.recordView.recordTimeText.text.toString())
        touch(activity, MotionEvent.ACTION_UP)
        touch(activity, MotionEvent.ACTION_DOWN)
        assertFalse(activity.queryBooleanValue())
        assertEquals(1, activity.queryIntValue())
        assertEquals(context.getString(R.string.lsq_max_audio_record_time), ShadowToast.getTextOfLatestToast())

        // kept, and a second recording in the same screen stops at the cap too
        touch(activity, MotionEvent.ACTION_UP)
        activity.recordView.findViewById<View>(R.id.btn_recording_confirm).performClick()
        EditorTestHost.waitFor { cameraVideos().size == 1 && activity.queryIntValue() == 0 }
        touch(activity, MotionEvent.ACTION_DOWN)
        EditorTestHost.waitFor { activity.queryBooleanValue() }
        activity.cameraBridge.renderer.pipeline.setPausedAt(System.currentTimeMillis() - 300000)
        run(400)
        EditorTestHost.waitFor { !activity.queryBooleanValue() && activity.queryIntValue() == 1 }
        assertEquals("05:00", activity.recordView.recordTimeText.text.toString())
    }
}

/*
 * Drives the camera activity under Robolectric with user-like taps to check photos: a 3 s timed
 * shot saved with a date watermark, the preview's edit and share buttons starting the editor and a
 * send, edit mode taking no shot, and the gallery thumbnail opening the last saved shot. Each test
 * runs start() first, which roots external storage at the camera folder's grandparent, clears the
 * kept cache path and calls CameraTestHost.setUp. It then opens CameraActivity in a camera mode
 * and taps through its recordView. Saved photos are found by querying the media store for rows
 * whose relative path starts with DCIM/Camera.
 */
package com.fenvaro.tucamera

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.exifinterface.media.ExifInterface
import app.media.MediaTab
import app.ui.adapter.SubMenuAdapter
import app.util3.CacheDirs
import app.util3.CameraDirs
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.photos.gallery.detail.LibCameraDetailActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSystemClock

/** The camera's photo: timer, watermark, edit and share from the shot's preview, edit mode, the gallery thumbnail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraPhotoTest {
    /**
     * A getter, so each read returns the application of the test now running.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // a device's storage holds its camera folder (Robolectric roots them apart)
        ShadowEnvironment.setExternalStorageDirectory(File(CameraDirs.cameraPath).parentFile!!.parentFile!!.toPath())
        // the app keeps the first cache folder it finds; each test's storage is new
        CacheDirs.cacheDirPath = null
        // Initialises the SDK, registers a media provider, grants the camera and media permissions
        // and resets both tap throttles' last times.
        CameraTestHost.setUp()
    }

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * The int goes into the intent's cam_camera_mode extra; the tests below use 0 for photos and 2
     * for edit mode (MediaTab.EDIT).
     */
    private fun open(mode: Int): CameraActivity = CameraTestHost.open(mode)

    /**
     * Returns the _data file paths of every media store image whose relative_path matches
     * DCIM/Camera%, so photos saved elsewhere are not counted; use closes the cursor.
     */
    private fun cameraPhotos(): List<String> = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf("_data"), "relative_path like ?", arrayOf("DCIM/Camera%"), null)!!.use { c ->
        (0 until c.count).map { c.moveToPosition(it); c.getString(0) }
    }

    /** A user's tap, a while after the last one (the screen throttles taps). */
    private fun tap(view: View) {
        // One second forward puts each tap past the 500 ms throttle window that
        // CameraTestHost.setUp seeds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        EditorTestHost.click(view)
    }

    private fun shoot(activity: CameraActivity) {
        tap(activity.recordView.shutterButton)
        // Returns once the shot is in the preview but not yet saved; saving is a separate tap on
        // the save button.
        EditorTestHost.waitFor { activity.recordView.previewBitmap != null }
    }

    @Test
    fun aTimedPhotoIsTakenAfterItsCountdownAndSavedWithTheChosenWatermark() {
        val activity = open(0)
        val view = activity.recordView
        // the timer menu's 3 s
        tap(view.timerButton)
        val menu = view.gridRecyclerView
        // The timer button fills gridRecyclerView with option holders; single() picks the one
        // whose icon is ic_time_3 and fails if none or several match.
        tap((0 until menu.childCount).map { menu.getChildViewHolder(menu.getChildAt(it)) as SubMenuAdapter.OptionHolder }
            .single { it.binding.mState.icon == R.drawable.ic_time_3 }.binding.shadowButton)
        tap(view.shutterButton)
        // 2 s into the 3 s countdown there is still no shot, so the shutter has waited for the
        // timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(view.previewBitmap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The last second ends the countdown; the capture itself may finish later, hence the wait.
        EditorTestHost.waitFor { view.previewBitmap != null }
        // the watermark panel's date
        tap(view.watermarkContainer)
        EditorTestHost.tapRow(view.modeRecycleView, 1)
        // Copied before saving, this is the reference the saved file's pixels are compared
        // against.
        val shot = view.previewBitmap.copy(Bitmap.Config.ARGB_8888, false)
        tap(view.findViewById(R.id.lsq_saveImageButton))
        EditorTestHost.waitFor { cameraPhotos().size == 1 }
        val saved = BitmapFactory.decodeFile(cameraPhotos().single())
        assertNotNull(ExifInterface(cameraPhotos().single()).getAttribute(ExifInterface.TAG_DATETIME))
        // the date sits at the bottom left; the rest is the shot
        fun changed(xs: IntRange, ys: IntRange) = xs.any { x -> ys.any { y ->
            val a = saved.getPixel(x, y); val b = shot.getPixel(x, y)
            // A pixel counts as changed when its red, green and blue differences sum above 90:
            // saved (200,180,40) against shot (120,120,120) gives 80+60+80=220, changed;
            // (125,118,121) gives 5+2+1=8, unchanged.
            Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 90 } }
        // The left half of the lowest quarter of rows must hold a changed pixel; for a 400x300
        // shot that is x 0..199, y 225..299.
        assertTrue(changed(0 until shot.width / 2, shot.height * 3 / 4 until shot.height))
        // The upper right quarter (x 200..399, y 0..149 for 400x300) must hold none, so the date
        // is not drawn over the whole image.
        assertFalse(changed(shot.width / 2 until shot.width, 0 until shot.height / 2))
    }

    @Test
    fun theShotsPreviewOpensThePhotoInTheEditorAndSharesIt() {
        val activity = open(0)
        shoot(activity)
        tap(activity.recordView.findViewById(R.id.lsq_edit_image_btn))
        EditorTestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off Robolectric's queue, so the share check below
        // sees only the next start.
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoEditorActivity::class.java.name, edit.component!!.className)
        // The editor gets the photo as a file Uri in the extra-image-uris list; its path must
        // decode as a bitmap.
        assertNotNull(BitmapFactory.decodeFile(edit.getParcelableArrayListExtra<Uri>("extra-image-uris")!!.single().path))
        // an app on the device takes shared pictures
        val app = ComponentName("share.app", "share.app.Share")
        shadowOf(context.packageManager).addActivityIfNotPresent(app)
        shadowOf(context.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        tap(activity.recordView.findViewById(R.id.co_share_btn))
        EditorTestHost.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The started intent carries the send in EXTRA_INTENT, so the action and the stream are
        // read from that inner intent.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val photo = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertNotNull(context.contentResolver.openInputStream(photo)!!.use { BitmapFactory.decodeStream(it) })
    }

    @Test
    fun editModeTakesNoShotAndBackTurnsToThePhotoMode() {
        val activity = open(2)
        val view = activity.recordView
        assertEquals(MediaTab.EDIT, view.cameraMode)
        tap(view.shutterButton)
        // A second of idle main looper gives a capture time to appear; none must.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(view.previewBitmap)
        // In edit mode, back switches the tab to CAMERA instead of closing the activity.
        activity.onBackPressed()
        assertEquals(MediaTab.CAMERA, view.cameraMode)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun theGalleryThumbnailOpensTheLastShot() {
        val activity = open(0)
        shoot(activity)
        tap(activity.recordView.findViewById(R.id.lsq_saveImageButton))
        EditorTestHost.waitFor { cameraPhotos().size == 1 }
        // lastAlbumItem may lag the save, so this waits until its path equals the single saved
        // file.
        EditorTestHost.waitFor { activity.lastAlbumItem?.path == cameraPhotos().single() }
        tap(activity.recordView.findViewById(R.id.coo_gallery))
        // The thumbnail starts LibCameraDetailActivity with that item's content Uri as its data.
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(LibCameraDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(activity.lastAlbumItem.contentUri, detail.data)
    }
}

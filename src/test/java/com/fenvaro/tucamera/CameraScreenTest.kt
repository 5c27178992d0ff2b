/*
 * Checks the camera screen opened in photo mode. A shutter press and then the preview's save
 * button must leave one image in the camera folder with an EXIF DateTime. The switch button must
 * turn the camera from front to back. Clicks here use performClick directly with no clock advance.
 */
package com.fenvaro.tucamera

import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.exifinterface.media.ExifInterface
import com.fenvaro.lib.photos.editor.EditorTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The camera screen as the home's camera tile opens it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraScreenTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        CameraTestHost.setUp()
    }

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * Camera mode 0; open returns only once the preview has started.
     */
    private fun openPhotoMode(): CameraActivity = CameraTestHost.open(0)

    /** The camera folder's photos, by their files. */
    private fun cameraPhotos(): List<String> = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf("_data"), "relative_path like ?", arrayOf("DCIM/Camera%"), null)!!.use { c ->
        (0 until c.count).map { c.moveToPosition(it); c.getString(0) }
    }

    /** The shutter, then the preview's save button, as a user takes a photo. */
    private fun takePhoto(activity: CameraActivity) {
        activity.recordView.shutterButton.performClick()
        // Capture finishes asynchronously, so the save button is pressed only after the preview
        // bitmap exists.
        EditorTestHost.waitFor { activity.recordView.previewBitmap != null }
        activity.recordView.findViewById<View>(R.id.lsq_saveImageButton).performClick()
        // The wait expects exactly one camera-folder row, so this helper suits only the first
        // photo of a test.
        EditorTestHost.waitFor { cameraPhotos().size == 1 }
    }

    @Test
    fun aPhotoTakenWithTheShutterIsSavedInTheCameraFolderWithItsDate() {
        takePhoto(openPhotoMode())
        assertNotNull(ExifInterface(cameraPhotos().single()).getAttribute(ExifInterface.TAG_DATETIME))
    }

    @Test
    fun theSwitchButtonTurnsToTheOtherCamera() {
        val activity = openPhotoMode()
        // the selfie camera opens on the front camera
        assertEquals(CameraConfigs.CameraFacing.Front, activity.tuCamera.facing)
        // One click goes from Front to Back.
        activity.recordView.findViewById<View>(R.id.lsq_switchButton).performClick()
        assertEquals(CameraConfigs.CameraFacing.Back, activity.tuCamera.facing)
    }
}

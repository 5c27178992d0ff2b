/*
 * Opens SettingActivity directly and checks its entries by tapping rows in the
 * CameraSettingsFragment list. It covers the shutter sound switch and its effect on the camera,
 * the save path summary, the theme entry, the entries that start other screens, and leaving by
 * back or the toolbar arrow. row() finds an entry's adapter position by key and scrolls to it, so
 * the row's view holder exists before it is read or clicked. Values are checked through
 * PrefsManager, so they carry over between activities started in the same test.
 */
package com.fenvaro.camera

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceGroup
import app.prefs.PrefsManager
import camera.selfie.editor.R
import camera.settings.CameraSettingsFragment
import com.fenvaro.camera.app.CApplication
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.tucamera.CameraActivity
import com.fenvaro.tucamera.CameraTestHost
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Settings as the home's settings menu item opens them, started as the app starts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CApplication::class)
class SettingsTest {
    /**
     * These are getters, so each use reads the current application and its PrefsManager.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefsManager.getInstance(context)

    @After
    fun tearDown() = EditorTestHost.tearDown()

    private fun open(): SettingActivity = EditorTestHost.start(SettingActivity::class.java, Intent(context, SettingActivity::class.java))

    /** The entry's row in the settings list, scrolled into view as a user scrolls to it. */
    private fun row(activity: SettingActivity, key: String): View {
        val list = (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as CameraSettingsFragment).listView
        // The preference list's adapter implements PreferencePositionCallback, which maps a key to
        // its row position.
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        list.scrollToPosition(position)
        // 100 ms of looper time lets the scroll lay out the row; the !! below fails if its holder
        // still does not exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(activity: SettingActivity, key: String) {
        row(activity, key).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The camera as its tile opens it, once its preview runs (it then notes whether the shutter can be muted). */
    private fun openCamera(): CameraActivity {
        // Camera mode 0 is set as the camera tile sets it.
        val camera = EditorTestHost.start(CameraActivity::class.java, Intent(context, CameraActivity::class.java).putExtra("cam_camera_mode", 0))
        // Waits until the preview has started and the camera has stored
        // key_is_support_disable_shutter_sound.
        EditorTestHost.waitFor { camera.recordView.cameraState == CameraConfigs.CameraState.START_PREVIEW && prefs.contains("key_is_support_disable_shutter_sound") }
        return camera
    }

    @Test
    fun theShutterSoundSwitchIsKeptAndTheCameraShootsSilentlyWhenItIsOff() {
        CameraTestHost.setUp()
        openCamera()
        val settings = open()
        // The shutter sound switch starts checked.
        assertTrue(row(settings, "pref_camera_shutter_sound").findViewById<SwitchCompat>(androidx.preference.R.id.switchWidget).isChecked)
        tap(settings, "pref_camera_shutter_sound")
        // A freshly opened settings screen must show the stored value as off. A camera opened
        // after that must have capture sound disabled.
        assertFalse(row(open(), "pref_camera_shutter_sound").findViewById<SwitchCompat>(androidx.preference.R.id.switchWidget).isChecked)
        assertTrue(openCamera().tuCamera.cameraShot().isDisableCaptureSound)
    }

    @Test
    fun theSavePathShowsTheCameraFolder() {
        // the camera's photos go to the media store's DCIM/Camera, a folder of the device's storage
        assertEquals(File(Environment.getExternalStorageDirectory(), "DCIM/Camera").path, row(open(), "pref_save_image_key").findViewById<TextView>(android.R.id.summary).text.toString())
    }

    @Test
    fun theThemeEntryAsksTheHomeToPickAThemeAgainAndClosesSettings() {
        // The flag is set to true first, so the test can see the entry clear it; the fallback of
        // true makes a missing key fail.
        prefs.putBoolean("pref_main_theme_mode_inited", true)
        val settings = open()
        tap(settings, "pref_main_theme_mode")
        assertFalse(prefs.getBoolean("pref_main_theme_mode_inited", true))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun eachEntryOpensWhatItNames() {
        val settings = open()
        // Reads the next recorded started intent on each call, so every tap is checked against the
        // intent it started.
        val started = { shadowOf(settings).nextStartedActivity }
        tap(settings, "pref_privacy_key")
        assertEquals(PrivacyActivity::class.java.name, started().component!!.className)
        tap(settings, "pref_recommend_key")
        assertEquals(GiftWithGameActivity::class.java.name, started().component!!.className)
        tap(settings, "pref_feedback_key")
        val feedback = started()
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        // The feedback screen gets ui_mode 1; the fallback of 0 makes a missing extra fail.
        assertEquals(1, feedback.getIntExtra("ui_mode", 0))
        tap(settings, "pref_camera_ad_rate_4_us")
        // The rate entry opens a market URI that carries this app's package name.
        assertEquals("market://details?id=" + context.packageName, started().dataString)
        tap(settings, "pref_camera_update_key")
        // With no update found, the update entry only shows a toast with the library's no-update
        // string.
        assertEquals(context.getString(net.fenvaro.promotionsdk.R.string.promotion_update_none), ShadowToast.getTextOfLatestToast())
        tap(settings, "pref_camera_ad_key")
        // The ad entry opens a dialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun backAndTheToolbarArrowCloseSettings() {
        val settings = open()
        settings.onBackPressed()
        assertTrue(settings.isFinishing)
        val again = open()
        (0 until again.toolbar.childCount).map(again.toolbar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(again.isFinishing)
    }
}

/*
 * Drives PermissionHelper's two entry points, requestWithRationale and requestWithFallback, on a
 * FragmentActivity through RxPermissions, and follows the flow to its end. Each test first denies
 * the permissions, then calls the helper and taps the explanation dialog's go-to button. answer()
 * then stands in for the system: it grants or denies on the shadow application and dispatches the
 * result back into the activity. A storage grant must run goOn once and set
 * GalleryRepository2.instance, which awaitGallery polls for. A permanent denial must show the
 * settings tip instead. The After hook clears both repository singletons, so each test starts with
 * no gallery.
 */
package app.permission2

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.os.Build
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.camera.Permissions
import app.permission.PermissionTipDialog
import app.permissions.RxPermissions
import com.fenvaro.tucamera.R
import gallery.repository.GalleryRepository
import gallery.repository.GalleryRepository2
import mediastore.standin.MediaStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The flow the camera and home screens run before the gallery: explain, ask, go on or point to the settings. */
@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)
    /**
     * Counts goOn calls; goOn is a PermissionCallback built from a lambda that only increments it.
     */
    private var wentOn = 0
    private val goOn = PermissionHelper.PermissionCallback { wentOn++ }

    init {
        // Registers MediaStandIn under its authority, so the gallery's media queries reach it;
        // this runs in every test instance, before the test body.
        Robolectric.buildContentProvider(MediaStandIn::class.java).create(ProviderInfo().apply { authority = MediaStandIn.AUTHORITY })
    }

    @After
    fun reset() {
        // Without this reset, awaitGallery in a later test would find the previous test's instance
        // and return at once.
        GalleryRepository2.instance = null
        GalleryRepository.instance = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a button of the dialog on top. */
    private fun tap(id: Int) {
        // getLatestDialog is the dialog shown last, so after a denial this taps the tip rather
        // than the explanation dialog.
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
        idle()
    }

    /** The system answers the prompt that the request raised. */
    private fun answer(granted: Boolean): Array<String> {
        val asked = shadowOf(activity).lastRequestedPermission
        // Grants or denies on the shadow application before dispatching, so permission checks made
        // while the result is handled agree with the answer.
        asked.requestedPermissions.forEach { if (granted) app.grantPermissions(it) else app.denyPermissions(it) }
        // Every asked name gets the same code, so this helper can only grant all or deny all.
        val code = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val data = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.requestedPermissions.size) { code })
        // dispatchRequestPermissionsResult is not public, so it is called by reflection with the
        // request's own code; the code is what routes the names and results to whoever made that
        // request.
        ReflectionHelpers.callInstanceMethod<Unit>(
            activity, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode),
            ClassParameter.from(Intent::class.java, data)
        )
        idle()
        // Returns the names that were asked, so a test can check which prompt it just answered.
        return asked.requestedPermissions
    }

    private fun awaitGallery(): GalleryRepository2 {
        // The gallery can appear only after more than one looper pass, so this alternates idling
        // with 20 ms sleeps until the singleton is set or 10000 ms pass, which is at most about
        // 500 rounds.
        val deadline = System.currentTimeMillis() + 10000
        while (GalleryRepository2.instance == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }
        // Throwing AssertionError makes JUnit report a missing gallery as a test failure, not as
        // an error.
        return GalleryRepository2.instance ?: throw AssertionError("the gallery's data was not started")
    }

    @Test
    fun storageIsExplainedAskedThenMediaLocationAndTheGalleryStarts() {
        // Media location is denied too, so the flow has to ask for it after storage.
        app.denyPermissions(*Permissions.storagePermissions, Manifest.permission.ACCESS_MEDIA_LOCATION)
        PermissionHelper.requestWithRationale(activity, RxPermissions(activity), goOn, Permissions.storagePermissions, false)
        idle()
        // No system prompt exists yet: the explanation dialog comes first, and only its go-to
        // button starts the request.
        assertNull(shadowOf(activity).lastRequestedPermission)
        tap(R.id.permission_goto)

        // The first prompt holds exactly the storage permissions; granting them does not yet run
        // goOn, because the media-location prompt follows.
        assertArrayEquals(Permissions.storagePermissions, answer(true))
        assertEquals(0, wentOn)
        // The second prompt asks only for ACCESS_MEDIA_LOCATION, and denying it still lets the
        // flow go on.
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION), answer(false))

        assertEquals(1, wentOn)
        assertNotNull(awaitGallery())
    }

    @Test
    fun aPermanentDenialShowsTheTipThatOpensTheSettings() {
        // No rationale flag is set on the shadow package manager, so after the denial the system
        // would not explain again, which is the case that leads to the tip.
        app.denyPermissions(*Permissions.storagePermissions)
        PermissionHelper.requestWithFallback(activity, RxPermissions(activity), goOn, Permissions.storagePermissions, false)
        idle()
        tap(R.id.permission_goto)
        answer(false)

        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip is PermissionTipDialog)
        // The tip names the permission through the permission_storage string resource, formatted
        // into the same hint that PermissionDialogsTest checks.
        assertEquals(activity.getString(R.string.hint_for_normal_permission_grant, activity.getString(R.string.permission_storage)),
            tip.findViewById<TextView>(R.id.permission_tip_content).text.toString())
        tap(R.id.permission_tip_goto)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).nextStartedActivity.action)
        // goOn never runs on this path; the flow ends at the settings screen.
        assertEquals(0, wentOn)
    }

    @Test
    fun belowAndroid10TheGrantStartsTheGalleryWithoutAMediaLocationPrompt() {
        // The real SDK level is kept and restored in finally, so a failing assertion cannot leave
        // SDK_INT at 28 for later tests.
        val real = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it can only be changed by reflection; 28 is below
        // the level where the media-location prompt appears.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            app.denyPermissions(*Permissions.storagePermissions)
            PermissionHelper.requestWithRationale(activity, RxPermissions(activity), goOn, Permissions.storagePermissions, false)
            idle()
            tap(R.id.permission_goto)
            answer(true)
            assertEquals(1, wentOn)
            // The last request is still the storage one, so no media-location prompt followed the
            // grant.
            assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.none { it == Manifest.permission.ACCESS_MEDIA_LOCATION })
            assertNotNull(awaitGallery())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real)
        }
    }
}

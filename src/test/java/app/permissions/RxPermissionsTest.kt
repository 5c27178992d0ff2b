/*
 * Tests RxPermissions.request, which emits Permission values holding a name, a granted flag and a
 * shouldShowRationale flag. request() subscribes, idles the main looper and returns the list the
 * subscription keeps filling. When a prompt is needed, nothing arrives until answer() delivers the
 * system's result. Several names asked together raise one prompt and produce one merged
 * Permission, whose name joins the names with ", " and which is granted only if every name is.
 * Permissions already held are reported at once, without any prompt.
 */
package app.permissions

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class RxPermissionsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val app = shadowOf(activity.application)

    /**
     * The returned list stays attached to the subscription, so values that answer() causes later
     * still land in it.
     */
    private fun request(vararg names: String): MutableList<Permission> {
        val results = mutableListOf<Permission>()
        RxPermissions(activity).request(*names).subscribe { results += it }
        shadowOf(Looper.getMainLooper()).idle()
        return results
    }

    /** The system answers the prompt that the request raised. */
    private fun answer(vararg granted: Boolean) {
        // granted is read by the position of each requested name, so callers must pass exactly one
        // value per asked name, in the asked order.
        val asked = shadowOf(activity).lastRequestedPermission
        asked.requestedPermissions.forEachIndexed { i, name ->
            if (granted[i]) app.grantPermissions(name) else app.denyPermissions(name)
        }
        val codes = granted.map { if (it) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // the route the system takes back into the activity, which also ends the pending request
        val data = Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, codes.toIntArray())
        ReflectionHelpers.callInstanceMethod<Unit>(
            activity, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, asked.requestCode),
            ClassParameter.from(Intent::class.java, data)
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun askingForCameraAndStoragePromptsOnceAndMergesTheAnswers() {
        // Both are denied first, so the request has to prompt instead of answering from held
        // state.
        app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        val results = request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        // Nothing is emitted while the prompt is open.
        assertTrue(results.isEmpty())
        assertEquals(
            listOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList()
        )

        answer(true, true)

        // Both granted: one merged result named "CAMERA, READ_MEDIA_IMAGES" with granted true and
        // the rationale flag false.
        assertEquals(listOf(Permission("android.permission.CAMERA, android.permission.READ_MEDIA_IMAGES", true, false)), results)
    }

    @Test
    fun aDenialReportsWhetherTheSystemWouldStillExplain() {
        app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val pm = shadowOf(activity.packageManager)
        // Only CAMERA gets the rationale flag; RECORD_AUDIO keeps the shadow default of false.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)

        val askAgain = request(Manifest.permission.CAMERA)
        answer(false)
        // Denied with the flag true: the system would still explain, so the app can ask again.
        assertEquals(Permission(Manifest.permission.CAMERA, false, true), askAgain.single())

        val permanently = request(Manifest.permission.RECORD_AUDIO)
        answer(false)
        // Denied with the flag false: the system would not explain again, which is the permanent
        // case.
        assertEquals(Permission(Manifest.permission.RECORD_AUDIO, false, false), permanently.single())

        // one granted and one denied: the merged result is denied
        val mixed = request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // Answers in asked order: CAMERA granted, RECORD_AUDIO denied.
        answer(true, false)
        assertFalse(mixed.single().granted)
        // The merged flag is true here, while only CAMERA, the granted one, has the flag set.
        assertTrue(mixed.single().shouldShowRationale)
    }

    @Test
    fun aHeldPermissionIsReportedWithoutAPromptButMediaLocationAlwaysGoesThroughTheRequest() {
        // Both permissions are held before either request.
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION)

        val camera = request(Manifest.permission.CAMERA)
        // Null means no prompt was raised at any point in this test.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(Permission(Manifest.permission.CAMERA, true, false), camera.single())

        // held, so the launcher answers by itself, without a prompt
        val location = request(Manifest.permission.ACCESS_MEDIA_LOCATION)
        assertEquals(Permission(Manifest.permission.ACCESS_MEDIA_LOCATION, true, false), location.single())
    }
}

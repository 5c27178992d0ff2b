/*
 * Checks PermissionProxyActivity's contract. It is built with the permission names in the
 * "param_permission" extra and asks for the missing ones with request code 1. It then finishes
 * with RESULT_OK and a result that sorts the names into "param_permission_allow",
 * "param_permission_deny" and "param_permission_deny_not_ask_again". The grant state and rationale
 * flags are set up through Robolectric's shadows. The two other tests cover a permission that is
 * already granted, which is returned without asking, and an intent with no names, which closes the
 * proxy at once.
 */
package com.fenvaro.camera.common.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionProxyActivityTest {

    @Test
    fun theProxyAsksAndHandsTheThreeKindsOfAnswerBackToItsCaller() {
        val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        val names = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES)
        // All three start denied, so the proxy has to ask for all of them in a single request.
        app.denyPermissions(*names)
        val intent = Intent().putExtra("param_permission", names)
        val proxy = Robolectric.buildActivity(PermissionProxyActivity::class.java, intent).setup().get()

        // Robolectric records the last requestPermissions call; its code and names are what the
        // result callback below answers.
        val asked = shadowOf(proxy).lastRequestedPermission
        assertEquals(1, asked.requestCode)
        assertArrayEquals(names, asked.requestedPermissions)

        // The rationale flag tells the two kinds of denial apart. RECORD_AUDIO, denied with a
        // rationale, is expected under "deny". READ_MEDIA_IMAGES, denied without one, is expected
        // under "deny_not_ask_again".
        shadowOf(proxy.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        // Granted before the callback so the application's state agrees with the GRANTED result
        // handed in for CAMERA.
        app.grantPermissions(Manifest.permission.CAMERA)
        // Called directly, as the system would answer the request made with code 1.
        proxy.onRequestPermissionsResult(
            1, names,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        )

        // A finished proxy with RESULT_OK even though two of the permissions were refused; the
        // refusals are carried in the extras.
        assertTrue(proxy.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).resultCode)
        val result = shadowOf(proxy).resultIntent
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), result.getStringArrayExtra("param_permission_allow"))
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), result.getStringArrayExtra("param_permission_deny"))
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), result.getStringArrayExtra("param_permission_deny_not_ask_again"))
    }

    @Test
    fun whenThePermissionIsAlreadyGrantedTheProxyHandsItBackAsAllowedWithoutAsking() {
        // Granted beforehand, so the proxy finds nothing missing.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent().putExtra("param_permission", arrayOf(Manifest.permission.CAMERA))
        val proxy = Robolectric.buildActivity(PermissionProxyActivity::class.java, intent).setup().get()

        assertTrue(proxy.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).resultCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(proxy).resultIntent.getStringArrayExtra("param_permission_allow"))
        // No request was made at all: the proxy answers from the current grant state alone.
        assertNull(shadowOf(proxy).lastRequestedPermission)
    }

    @Test
    fun withoutPermissionsToAskForTheProxyClosesAtOnce() {
        // Built without an intent extra, so the proxy has no names to ask for.
        val proxy = Robolectric.buildActivity(PermissionProxyActivity::class.java).setup().get()
        assertTrue(proxy.isFinishing)
        assertNull(shadowOf(proxy).lastRequestedPermission)
    }
}

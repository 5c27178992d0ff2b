/*
 * Robolectric tests of two permission dialogs. PermissionDialog is built from the app's label
 * resource, a list of PermissionData rows and a callback. PermissionTipDialog is built from a
 * permission name and a ContextSettingsLauncher. Each test shows a dialog and idles the main
 * looper so the show completes, then reads the dialog's views by id and clicks its buttons. The
 * explanation dialog must name the app, list one row per PermissionData and call
 * onGoToAuthorization only from its go-to button. The tip must start the system's app-details
 * screen from its go-to button and start nothing from cancel, and either button closes the dialog.
 */
package app.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.ContextSettingsLauncher
import com.fenvaro.camera.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import permission.PermissionData

@RunWith(RobolectricTestRunner::class)
class PermissionDialogsTest {
    /**
     * setup() takes the activity through its whole start-up lifecycle, so dialogs can attach to a
     * visible window; JUnit builds a fresh instance, and so a fresh activity, for every test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs the tasks queued on the main looper, so work posted by show() or by a click is done
     * before the assertions read any state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theExplanationNamesTheAppListsThePermissionsAndGoesOnOnlyThroughAllow() {
        val rows = mutableListOf(
            PermissionData(0, R.string.permission_camera, R.string.permission_camera_description),
            PermissionData(0, R.string.permission_storage, R.string.permission_storage_description)
        )
        // Counts onGoToAuthorization calls; the two dialogs share one callback, so the count
        // carries from the first check to the second.
        var asked = 0
        val callback = object : PermissionDialog.PermissionCallback {
            override fun onGoToAuthorization() { asked++ }
        }

        val dialog = PermissionDialog.create(activity, activity.applicationInfo.labelRes, rows, callback)
        dialog.show()
        idle()
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        val title = dialog.findViewById<TextView>(R.id.permission_dialog_title).text.toString()
        // The title is also passed as the failure message, so a failing run prints the text the
        // dialog actually shows.
        assertTrue(title, title.contains(activity.getString(activity.applicationInfo.labelRes)))
        // Two PermissionData rows must give exactly two adapter items.
        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.permission_recycle_view).adapter!!.itemCount)

        // Cancel must both close the dialog and leave the callback untouched, so asked stays 0.
        dialog.findViewById<TextView>(R.id.permission_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0, asked)

        // The first dialog is already dismissed, so a second one is built from the same rows and
        // callback to test the go-to path, starting from asked = 0.
        val again = PermissionDialog.create(activity, activity.applicationInfo.labelRes, rows, callback)
        again.show()
        idle()
        again.findViewById<TextView>(R.id.permission_goto).performClick()
        assertEquals(1, asked)
        assertFalse(again.isShowing)
    }

    @Test
    fun theDenialTipOpensThisAppsPageInTheSystemSettings() {
        // "Camera" is a plain string that is formatted into hint_for_normal_permission_grant, not
        // a resource id.
        val tip = PermissionTipDialog(activity, "Camera", ContextSettingsLauncher(activity))
        tip.show()
        idle()
        val text = tip.findViewById<TextView>(R.id.permission_tip_content).text.toString()
        assertEquals(activity.getString(R.string.hint_for_normal_permission_grant, "Camera"), text)

        tip.findViewById<TextView>(R.id.permission_tip_goto).performClick()

        // nextStartedActivity removes and returns the oldest intent started from this activity, or
        // null when there is none.
        val started: Intent = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.action)
        // The data is this app's own package URI, so the settings page opens on this app rather
        // than on a list of apps.
        assertEquals(Uri.parse("package:" + activity.packageName), started.data)
        assertFalse(tip.isShowing)
    }

    @Test
    fun cancellingTheTipOpensNothing() {
        val tip = PermissionTipDialog(activity, "Storage", ContextSettingsLauncher(activity))
        tip.show()
        idle()
        tip.findViewById<TextView>(R.id.permission_tip_cancel).performClick()
        // Null here means cancel started no activity at all.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(tip.isShowing)
    }
}

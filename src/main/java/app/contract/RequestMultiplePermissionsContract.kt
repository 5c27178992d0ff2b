/*
 * Requests several permissions at once. If every permission is already granted, it answers
 * immediately with all of them set to true. Otherwise it builds a request intent and later maps
 * the returned grant codes back to the permission names by index.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class RequestMultiplePermissionsContract :
    ActivityResultContract<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>): Intent =
        Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS",
                input
            )

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        // An empty request answers at once with an empty map and needs no intent.
        if (input.isEmpty()) return SynchronousResult(emptyMap())
        input.forEach { permission ->
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // A single ungranted permission forces the full request. For example, if CAMERA is
                // granted but RECORD_AUDIO is not, the result is null.
                return null
            }
        }
        return SynchronousResult(input.associateWith { true })
    }

    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): Map<String, Boolean> {
        // A cancelled result or a missing intent yields an empty map rather than all-false
        // entries.
        if (resultCode != Activity.RESULT_OK || intent == null) return emptyMap()
        val grantResults = intent.getIntArrayExtra(
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
        )
        val permissions = intent.getStringArrayExtra(
            "androidx.activity.result.contract.extra.PERMISSIONS"
        )
        if (grantResults == null || permissions == null) return emptyMap()
        val resultMap = grantResults.map { it == PackageManager.PERMISSION_GRANTED }
        // Zip pairs the two arrays by index and stops at the shorter one. For example, [A, B] with
        // codes [0, -1] gives {A=true, B=false}.
        return permissions.filterNotNull().zip(resultMap).toMap()
    }
}

package app.privacy.ui

import android.app.Dialog
import android.content.Context
import android.view.View
import app.security.SecurePreferences

/**
 * The private album's uninstall tips' OK: keeps "key_privacy_tips" so that the private album
 * shows the tips only once, and closes the dialog.
 */
class UninstallTipsOkListener(private val context: Context, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        SecurePreferences.getInstance(context).defaultPrefs.edit().putBoolean("key_privacy_tips", true).apply()
        dialog.dismiss()
    }
}

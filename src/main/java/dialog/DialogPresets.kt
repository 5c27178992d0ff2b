/*
 * Shows ready-made confirm dialogs for decrypting a private item and for restoring from trash.
 * Each uses the same string for the title and the confirm button, and runs the callback from the
 * listener's onDismiss. Which user actions reach onDismiss is decided by ConfirmDialog.
 */
package dialog

import android.content.Context
import com.fenvaro.photos.gallery.common.lib.R
import app.dialog2.ConfirmDialog
import app.gallery.listener.ToggleListener

object DialogPresets {

    @JvmStatic
    fun showDecryptionDialog(context: Context, callback: () -> Unit) {
        val confirmDialog = ConfirmDialog(context, 0)
        val string = R.string.cgallery_private_decryption
        confirmDialog.setTitle(string)
        confirmDialog.setContentText(R.string.cgallery_if_decryption)
        confirmDialog.setConfirmText(string)
        confirmDialog.listener = object : ToggleListener {
            override fun onDismiss() {
                callback.invoke()
            }

            // Checked-state changes are ignored.
            override fun onCheckedChanged(checked: Boolean) {}
        }
        confirmDialog.show()
    }

    @JvmStatic
    fun showRestoreDialog(context: Context, callback: () -> Unit) {
        val confirmDialog = ConfirmDialog(context, 0)
        val string = R.string.photos_photofragment_components_photobar_action_restore_from_trash
        confirmDialog.setTitle(string)
        confirmDialog.setContentText(R.string.cgallery_if_recover)
        confirmDialog.setConfirmText(string)
        confirmDialog.listener = object : ToggleListener {
            override fun onDismiss() {
                callback.invoke()
            }

            override fun onCheckedChanged(checked: Boolean) {}
        }
        confirmDialog.show()
    }
}

/*
 * Keeps InputDialog's buttons in step with the field: any text, even one character, shows delete
 * and enables confirm; empty text hides delete and disables confirm; a null sequence changes
 * nothing.
 */
package app.dialog2

import android.view.View
import app.gallery.listener.TextWatcherAdapter

class InputTextWatcher(val dialogRef: InputDialog) : TextWatcherAdapter() {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val text = s ?: return
        if (text.length > 0) {
            dialogRef.deleteButton.visibility = View.VISIBLE
            dialogRef.confirmButton.isEnabled = true
        } else {
            dialogRef.deleteButton.visibility = View.GONE
            dialogRef.confirmButton.isEnabled = false
        }
    }
}

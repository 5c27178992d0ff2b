package app.dialog2

import android.widget.CompoundButton

/**
 * Keeps the delete dialog's checked flag in step with its checkbox.
 */
class DeleteCheckListener(private val dialog: DeleteDialog) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        dialog.checked = isChecked
    }
}

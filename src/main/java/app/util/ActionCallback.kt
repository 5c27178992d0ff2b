package app.util

import app.gallery.listener.ToggleListener

/**
 * A ToggleListener for a dialog's confirm action alone: onDismiss runs onAction and checked
 * changes are ignored.
 */
fun interface ActionCallback : ToggleListener {
    fun onAction()

    override fun onDismiss() = onAction()

    override fun onCheckedChanged(isChecked: Boolean) {}
}

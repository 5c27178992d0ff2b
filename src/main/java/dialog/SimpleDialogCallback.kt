/*
 * Adapts a no-argument lambda to ToggleListener: the lambda runs on dismiss, and checked changes
 * are ignored.
 */
package dialog

import app.gallery.listener.ToggleListener

internal class SimpleDialogCallback(private val action: () -> Unit) : ToggleListener {
    override fun onDismiss() {
        action.invoke()
    }

    override fun onCheckedChanged(checked: Boolean) {}
}

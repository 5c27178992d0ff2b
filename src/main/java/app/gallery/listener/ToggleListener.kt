/*
 * Callbacks for a checked state changing and for a dismissal.
 */
package app.gallery.listener

interface ToggleListener {
    fun onCheckedChanged(isChecked: Boolean)
    fun onDismiss()
}

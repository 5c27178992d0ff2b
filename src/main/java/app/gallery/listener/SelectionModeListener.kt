/*
 * Lets a host hear mode changes, ask whether the mode is active, and reset it.
 */
package app.gallery.listener

interface SelectionModeListener {
    fun onModeChanged(mode: Int)
    fun isActive(): Boolean
    fun onReset()
}

package app.gallery.callback

/**
 * Clicks of the album select-mode bar.
 */
interface ActionModeListener {
    /** Delete. */
    fun onActionStart()

    /** Rename. */
    fun onActionEnd()

    /** Pin to top. */
    fun onActionCancel()
}

package app.gallery.callback

/**
 * A single action with no arguments, such as a click that opens another screen.
 */
fun interface ActionCallback {
    fun onAction()
}

/*
 * Releases the display view, empties its container and drops both references.
 */
package app.video

fun VideoRender.releaseDisplayViews() {
    displayView?.release()
    container?.removeAllViews()
    container = null
    displayView = null
}

/*
 * Pushes the output image to the display view, and passes displayRect along only when one is set.
 */
package app.video

import com.lorvinia.pulse.filter.Image

@Suppress("NOTHING_TO_INLINE")
internal inline fun VideoRender.updateDisplay(
    out: Image
) {
    // Draws nothing when displayView is null or not available.
    if (this@updateDisplay.displayView?.isAvailable != true) return

    if (displayRect == null) {
        this@updateDisplay.displayView!!.updateImage(out)
    } else {
        this@updateDisplay.displayView!!.updateImage(out, displayRect)
    }
}

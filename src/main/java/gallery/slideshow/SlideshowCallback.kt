package gallery.slideshow

/**
 * Told when a slideshow starts and when it stops (by a tap, or at the end of a list that does not
 * loop).
 */
interface SlideshowCallback {
    fun onSlideshowStarted()

    fun onSlideshowStopped()
}

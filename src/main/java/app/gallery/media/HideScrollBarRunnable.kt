package app.gallery.media

/**
 * Slides the grid's fast-scroll bar out; posted a second after scrolling or a thumb drag ends.
 */
class HideScrollBarRunnable(private val fragment: BaseMediaFragment) : Runnable {
    override fun run() {
        BaseMediaFragment.animateScrollBar(fragment)
    }
}

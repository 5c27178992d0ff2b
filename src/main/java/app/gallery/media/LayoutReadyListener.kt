/*
 * Runs once after the fragment's recycler view lays out: it unregisters itself so later layout
 * passes skip it, then starts the activity's postponed enter transition.
 */
package app.gallery.media

import android.view.ViewTreeObserver

class LayoutReadyListener(private val owner: BaseMediaFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val view = owner.recyclerView
        if (view != null) {
            val observer = view.viewTreeObserver
            if (observer != null) {
                observer.removeOnGlobalLayoutListener(this)
            }
        }
        owner.activity?.supportStartPostponedEnterTransition()
    }
}

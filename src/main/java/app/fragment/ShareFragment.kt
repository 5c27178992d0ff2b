/*
 * A PhotosFragment variant that loads its timeline with the same fixed flags as PreviewFragment.
 */
package app.fragment

import app.observer.PhotosFragment

class ShareFragment : PhotosFragment() {

    override fun loadMedia() {
        viewModel.refreshTimeLine(timeLineType, true, false, spanCount, columnCount, true)
    }

}

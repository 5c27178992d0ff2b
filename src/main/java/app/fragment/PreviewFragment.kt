/*
 * A PhotosFragment variant that returns -1 as its layout mode and loads its timeline with fixed
 * flags.
 */
package app.fragment

import app.observer.PhotosFragment

class PreviewFragment : PhotosFragment() {

    override fun getLayoutMode(): Int {
        return -1
    }

    override fun loadMedia() {
        viewModel.refreshTimeLine(timeLineType,true,false,spanCount,columnCount,true)
    }

}

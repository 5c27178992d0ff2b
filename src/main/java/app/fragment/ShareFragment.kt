package app.fragment

import app.observer.PhotosFragment

class ShareFragment : PhotosFragment() {

    /**
     * Loads media using the inherited timeline type, span count and filter.
     */
    override fun loadMedia() {
        viewModel.clickedItem(timeLineType, true, false, spanCount, mediaFilter)
    }

}

package app.ui.callbacks

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class RecyclerScrollListener(private val fragment: BaseAlbumFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // 0 is the idle scroll state, so this runs once scrolling stops.
        if (newState == 0) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                // A first fully visible row above 0 counts as scrolled away. Only a change of isScrolledAway closes an
                // open detail, so repeated idle events at the same place do nothing.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                    if (!fragment.isScrolledAway) {
                        fragment.isScrolledAway = true
                        if (fragment.fragmentListener?.isDetailOpen() == true) {
                            fragment.fragmentListener?.closeDetail()
                        }
                    }
                } else if (fragment.isScrolledAway) {
                    fragment.isScrolledAway = false
                    if (fragment.fragmentListener?.isDetailOpen() == true) {
                        fragment.fragmentListener?.closeDetail()
                    }
                }
            }
        }
    }
}

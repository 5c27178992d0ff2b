/*
 * Grid layout manager for the media list that can switch off vertical scrolling through enabled,
 * turns off predictive item animations and keeps layout exceptions from propagating.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MediaLayoutManager(context: Context, spanCount: Int) :
    GridLayoutManager(context, spanCount) {

    // Whether vertical scrolling is allowed
    var enabled = true

    override fun canScrollVertically(): Boolean {
        if(!enabled){
            return false
        }
        return super.canScrollVertically()
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // An exception thrown by the grid's layout pass is printed and not rethrown, so the
            // pass ends without crashing.
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

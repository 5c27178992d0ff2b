/*
 * Callbacks for a changed current position and a touch on an item's view.
 */
package app.gallery.listener

import android.view.View

interface PositionListener {
    fun onPositionChanged(position: Int)
    fun onItemTouch(view: View, position: Int)
}

package app.gallery.callback

import android.view.View

/**
 * Clicks of the select-mode bottom bar, one member per button.
 */
interface LoadStateListener {
    /** Decrypt (restore from the private album). */
    fun onAttach()

    /** Rename. */
    fun onLoadStart()

    /** Collage. */
    fun onLoadFinish()

    fun onShareClick()

    /** Favorite; isFav is the new state. */
    fun onFavoriteClick(isFav: Boolean)

    fun onDeleteClick()

    fun onShow()

    fun onHide()

    /** More; anchorView anchors the popup menu. */
    fun onMoreClick(anchorView: View)

    /** Recover (restore from the recycle bin). */
    fun onCollapse()
}

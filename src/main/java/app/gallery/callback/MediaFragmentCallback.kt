package app.gallery.callback

import app.detail.DetailActivity

/**
 * Supplied by the host of a media grid: which detail screen it opens and whether the private
 * album is offered.
 */
interface MediaFragmentCallback {
    fun getActivityClass(): Class<out DetailActivity>
    fun isPrivateEnabled(): Boolean
}

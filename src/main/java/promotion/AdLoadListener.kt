package promotion

/**
 * Follows a banner that a screen puts in its own container: whether it may show, loaded (with the
 * ad's view), closed and clicked.
 */
interface AdLoadListener {
    fun shouldShowAd(): Boolean

    fun onAdLoaded(ad: Any)

    fun onAdClosed()

    fun onAdClick(url: String)
}

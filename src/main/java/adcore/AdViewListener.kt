package adcore

import task.Job

/**
 * Follows an ad that is loaded into a view: loaded, failed, clicked and closed, and whether the
 * ad's view may replace what the host group holds.
 */
interface AdViewListener {
    fun onAdLoaded(ad: Job?)

    fun onAdFailed(error: String)

    fun onAdClicked()

    fun onAdClosed()

    fun shouldShowAd(): Boolean
}

package app.gallery.ads

import adcore.AdViewListener
import task.Job

/**
 * Hears the grid's native ad load: a loaded ad is published by [manager], a failure ends the
 * load so a later grid may ask again.
 */
class NativeAdsLoadCallback(private val manager: NativeAdsManager) : AdViewListener {
    override fun onAdLoaded(ad: Job?) {
        manager.isLoading = false
        if (ad == null) return
        manager.isLoaded = true
        manager.nativeAdsLiveData.postValue(listOf(ad))
    }

    override fun onAdFailed(error: String) {
        manager.isLoading = false
    }

    override fun onAdClicked() {}

    override fun onAdClosed() {}

    override fun shouldShowAd(): Boolean = true
}

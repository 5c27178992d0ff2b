/*
 * Loads and shows Google interstitial ads and keeps the single loaded ad in the ad field, which
 * isReady checks. load tries the high-tier unit id first and passes HighLoadCallback as the
 * failure handler for that request; when the high-tier id is empty, it calls loadCommonQuality
 * instead. AdLoadCallback stores the ad and clears loading on success. AdShowCallback clears the
 * ad once it is dismissed or fails to show, so a second show needs a new load first.
 */
package ads2

import ads3.HighLoadCallback
import ads3.HighLowAdLoader
import adcore.AdLoadCallback as AdResultCallback
import adcore.AdStateProvider
import promotion.PromotionConfig
import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

abstract class BaseAdProvider : HighLowAdLoader() {
  var ad: InterstitialAd? = null

  override fun clear() {
    loading = false
    ad = null
  }

  override fun show(activity: Activity, scenario: String, callback: PromotionConfig?): Boolean {
    val app = activity.application
    // Apps that are not an AdStateProvider skip this check and can always show.
    if (app is AdStateProvider && !app.shouldShowAds()) {
      return false
    }
    val ad = ad ?: return false
    // The callback is attached before show so that dismissal or failure clears ad on this
    // provider.
    ad.setFullScreenContentCallback(AdShowCallback(callback, this))
    ad.show(activity)
    return true
  }

  override fun load(
    context: Context,
    adsChannel: Int,
    callback: AdResultCallback<Unit>?
  ) {
    val app = context.applicationContext
    if (app is Application) {
      if (app is AdStateProvider && !app.shouldShowAds()) {
        return
      }
    }
    // Set before the tier is chosen, so it is already true on both paths.
    loading = true
    val adUnitId = getHighAdUnitId(context, adsChannel)
    // An app that is not an AdStateProvider gets an empty key from getAdUnitKey, so it always
    // takes this branch.
    if (TextUtils.isEmpty(adUnitId)) {
      ensureAppInitialized(context)
      loadCommonQuality(context, adsChannel, callback)
    } else {
      requestAd(context, adUnitId, callback, HighLoadCallback(this, context, adsChannel, callback))
    }
  }

  override fun requestAd(context: Context, adUnitId: String, callback: AdResultCallback<Unit>?, onFailure: (String) -> Unit) {
    InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), AdLoadCallback(onFailure, this, callback))
  }

  /**
   * Returns an empty string unless the application context is an AdStateProvider; in that case the
   * app resolves the key from the channel and resId.
   */
  fun getAdUnitKey(context: Context, adsChannel: Int, resId: Int): String {
    if (context.applicationContext is Application) {
      val app = context.applicationContext as Application
      if (app is AdStateProvider) {
        return app.getAdsKey(adsChannel, resId)
      }
    }
    return ""
  }

  override fun isReady(): Boolean = ad != null

  class AdLoadCallback(private val onFailure: (String) -> Unit, private val provider: BaseAdProvider, private val callback: AdResultCallback<Unit>?) :
    InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
      provider.ad = ad
      provider.loading = false
      callback?.onSuccess(Unit)
    }

    /**
     * Only the error text is passed on; this method neither resets loading nor calls callback.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
      onFailure(loadAdError.toString())
    }
  }

  class AdShowCallback(private val callback: PromotionConfig?, private val provider: BaseAdProvider) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
      // Clearing the ad makes isReady false, so a used ad cannot be shown again.
      provider.ad = null
      callback?.onClosed()
    }

    override fun onAdShowedFullScreenContent() {
      callback?.onShown()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
      provider.ad = null
    }
  }
}

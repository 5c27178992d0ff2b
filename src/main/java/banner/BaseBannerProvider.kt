/*
 * Loads a banner into an AdView, starting with the high-tier unit id. When that id is empty it
 * goes straight to loadCommonQuality, and a failed high-tier request goes to
 * HighQualityLoadCallback. Only a view that reports loaded becomes adView, and the view held
 * before it is destroyed at that moment. show detaches the held view from any old parent before
 * passing it on, and destroy releases the view and clears adView.
 */
package banner

import ads3.BaseAdLoader
import ads3.HighQualityLoadCallback
import adcore.AdLoadCallback
import adcore.AdStateProvider
import adcore.BannerLoadCallback
import adcore.BannerShowCallback
import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Loads one banner view, trying the high, common and low units in turn, and hands the loaded view
 * to whoever shows it. Each load replaces the view of the one before.
 */
abstract class BaseBannerProvider : BaseAdLoader() {
    var adView: AdView? = null

    override fun getLogTag(): String = TAG

    open fun getHighAdUnitId(context: Context, source: Int) = getAdUnitKey(context, source, 5317)

    override fun getCommonAdUnitId(context: Context, source: Int) = getAdUnitKey(context, source, 5316)

    override fun getLowAdUnitId(context: Context, source: Int) = getAdUnitKey(context, source, 5315)

    /**
     * Asks the application for the key of this source and id. The result is an empty string when
     * the application context is not also an AdStateProvider, and load then skips the high tier.
     */
    fun getAdUnitKey(context: Context, source: Int, id: Int): String {
        val app = context.applicationContext
        return if (app is Application && app is AdStateProvider) app.getAdsKey(source, id) else ""
    }

    override fun canShow(context: Context): Boolean = adView != null

    override fun load(context: Context, source: Int, callback: BannerLoadCallback) {
        val app = context.applicationContext
        // When the application says no ads should show, load returns without calling callback at
        // all.
        if (app is AdStateProvider && !app.shouldShowAds()) {
            return
        }
        lowQualityLoading = true
        val adUnitId = getHighAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            loadCommonQuality(context, source, callback)
        } else {
            loadAd(context, adUnitId, callback, HighQualityLoadCallback(this, context, source, callback))
        }
    }

    override fun loadAd(
        context: Context,
        adUnitId: String,
        callback: AdLoadCallback<Unit>?,
        onFailed: (error: String) -> Unit
    ) {
        // Each request gets a fresh AdView, which becomes adView only once it has loaded. A failed
        // request therefore never replaces a view that is already being shown.
        val view = AdView(context)
        view.setAdUnitId(adUnitId)
        view.setAdSize(AdSize.BANNER)
        view.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                adView?.destroy()
                adView = view
                lowQualityLoading = false
                callback?.onSuccess(Unit)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                view.destroy()
                onFailed(error.toString())
            }
        })
        view.loadAd(AdRequest.Builder().build())
    }

    /**
     * Hands the loaded view over, out of any group that held it before.
     */
    override fun show(activity: Activity, callback: BannerShowCallback) {
        // With no loaded view, callback is not called. A view that still has a parent cannot be
        // added to a second group, so it is taken out of its old one before onShow.
        val view = adView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        highQualityLoading = true
        callback.onShow(view)
    }

    override fun destroy() {
        adView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        adView = null
        highQualityLoading = false
    }

    companion object {
        /**
         * This is always the base class's simple name, so every subclass logs under the same tag.
         */
        private val TAG = BaseBannerProvider::class.java.simpleName
    }
}

/*
 * Rewarded-ad counterpart of the interstitial loader: subclass-supplied ad unit ids form a
 * fallback chain in which the common-quality step drops to the low-quality step when its id is
 * empty or its request fails. requestAd makes the request and must invoke onError for the chain to
 * continue. The low step is the only one that clears the loading flag and calls onFailed.
 */
package ads3

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import adcore.AdStateProvider
import adcore.RewardedAdCallback

abstract class HighLowAdLoaderAlt : RewardedAdController {

    // Always reports false, so the verbose logs below stay off.
    fun ensureAppInitialized(context: Context): Boolean {
        val app = context.applicationContext
        if (app is Application && app is AdStateProvider) {
            app.initialize()
        }
        return false
    }

    /**
     * Cleared by the low step on failure; nothing in this class sets it to true.
     */
    var loading = false

    private val TAG = HighLowAdLoaderAlt::class.java.simpleName
    open fun getTag() = TAG

    abstract fun getHighAdUnitId(context: Context, source: Int): String
    abstract fun getCommonAdUnitId(context: Context, source: Int): String
    abstract fun getLowAdUnitId(context: Context, source: Int): String

    fun loadLowQuality(context: Context, source: Int, callback: RewardedAdCallback?) {
        val adUnitId = getLowAdUnitId(context, source)
        // Example: with the common id "" and the low id "", the chain ends here at once and the
        // caller gets "AdUnitId is empty" without any request being made.
        if (TextUtils.isEmpty(adUnitId)) {
            loading = false
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Low quality AdUnitId is empty")
            }
            callback?.onFailed("AdUnitId is empty")
            return
        }

        requestAd(context, adUnitId, callback) { error ->
            loading = false
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Load low quality failed")
                Log.i(getTag(), error)
            }
            callback?.onFailed(error)
        }
    }

    fun loadCommonQuality(context: Context, source: Int, callback: RewardedAdCallback?) {
        val adUnitId = getCommonAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Common quality AdUnitId is empty")
            }
            // An empty common id skips its request entirely.
            loadLowQuality(context, source, callback)
            return
        }

        requestAd(context, adUnitId, callback) { error ->
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Load common quality failed")
                Log.i(getTag(), error)
            }
            loadLowQuality(context, source, callback)
        }
    }

    abstract fun requestAd(
        context: Context, adUnitId: String, callback: RewardedAdCallback?,
        onError: (String) -> Unit
    )
}

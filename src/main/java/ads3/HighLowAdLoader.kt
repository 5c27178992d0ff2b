/*
 * Loads an interstitial ad through a fallback chain of ad unit ids supplied by subclasses. The
 * common-quality step tries its id and, when that id is empty or its request fails, moves on to
 * the low-quality step, which ends the chain. Subclasses make the actual request in requestAd and
 * must call its onError lambda on failure for the chain to advance. Only the low step reports
 * failure to the caller and clears the loading flag.
 */
package ads3

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import adcore.AdLoadCallback
import adcore.AdStateProvider

abstract class HighLowAdLoader : InterstitialAdController {

    // Always reports false, so the verbose logs below stay off.
    fun ensureAppInitialized(context: Context): Boolean {
        val app = context.applicationContext
        if (app is Application && app is AdStateProvider) {
            app.initialize()
        }
        return false
    }

    /**
     * Set back to false only when the chain ends in failure; isLoaded reports this flag directly.
     */
    var loading = false

    final override fun isLoaded(): Boolean {
        return loading
    }

    private val TAG = HighLowAdLoader::class.java.simpleName
    open fun getTag() = TAG

    abstract fun getHighAdUnitId(context: Context, source: Int): String
    abstract fun getCommonAdUnitId(context: Context, source: Int): String
    abstract fun getLowAdUnitId(context: Context, source: Int): String

    fun loadLowQuality(context: Context, source: Int, callback: AdLoadCallback<Unit>?) {
        val adUnitId = getLowAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Low quality AdUnitId is empty")
            }
            loading = false
            callback?.onFailed("AdUnitId is empty")
            return
        }

        // Example: the low id is set and the request fails with "timeout", so loading becomes
        // false and the callback receives "timeout", not the empty-id message.
        requestAd(context, adUnitId, callback) { error ->
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Load low quality failed")
                Log.i(getTag(), error)
            }
            loading = false
            callback?.onFailed(error)
        }
    }

    fun loadCommonQuality(context: Context, source: Int, callback: AdLoadCallback<Unit>?) {
        val adUnitId = getCommonAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Common quality AdUnitId is empty")
            }
            loadLowQuality(context, source, callback)
            return
        }

        requestAd(context, adUnitId, callback) { error ->
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Load common quality failed")
                Log.i(getTag(), error)
            }
            // A failed common request never reaches the callback directly; the low step decides
            // what the caller sees.
            loadLowQuality(context, source, callback)
        }
    }

    abstract fun requestAd(
        context: Context, adUnitId: String, callback: AdLoadCallback<Unit>?,
        onError: (String) -> Unit
    )
}

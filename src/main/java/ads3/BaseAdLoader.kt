/*
 * Defines an abstract ad loader that tries ad unit tiers from common down to low, with subclasses
 * supplying the ids and doing the actual load in loadAd. Each tier either skips ahead when its id
 * is empty or hands loadAd a failure lambda that starts the next tier, so the caller's callback
 * passes unchanged down the chain. HighQualityLoadCallback is such a lambda one tier higher and
 * restarts the chain at loadCommonQuality. Two public flags back the controller's isLoaded and
 * isShowing answers.
 */
package ads3

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import adcore.AdLoadCallback
import adcore.AdStateProvider

/**
 * Falls back from common to low quality. Only a failed or empty low unit reaches the callback's
 * onFailed.
 */
abstract class BaseAdLoader : BannerAdController {
    /**
     * Value returned by isLoaded; the low tier resets it to false on either kind of failure.
     */
    @JvmField
    var lowQualityLoading = false
    /**
     * Value returned by isShowing.
     */
    @JvmField
    var highQualityLoading = false



    /**
     * Open, so subclasses can change the tag used by every Log.i call here and in
     * HighQualityLoadCallback.
     */
    open fun getLogTag(): String {
        return BaseAdLoader::class.java.simpleName
    }

    fun isDebugAdEnabled(context: Context): Boolean {
        val application = context.applicationContext
        if (application is Application) {
            if (application is AdStateProvider) {
                // the provider is queried, but debug logging stays off
                application.isDebugMode()
            }
        }
        // Every path ends here, so the logging branches in the loaders below never run.
        return false
    }

    fun loadCommonQuality(context: Context, source: Int, callback: AdLoadCallback<Unit>?) {
        val adUnitId = getCommonAdUnitId(context, source)
        // TextUtils.isEmpty is true for null or "", and either one skips loadAd for this tier.
        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugAdEnabled(context)) {
                Log.i(getLogTag(), "Common quality AdUnitId is empty")
            }
            loadLowQuality(context, source, callback)
            return
        }
        // The trailing lambda is loadAd's onFailed, so a common-tier error is not passed to the
        // callback but starts the low tier instead.
        loadAd(context, adUnitId, callback) {
            if (isDebugAdEnabled(context)) {
                Log.i(getLogTag(), "Load common quality failed")
                Log.i(getLogTag(), it)
            }
            loadLowQuality(context, source, callback)
        }
    }

    fun loadLowQuality(context: Context, source: Int, callback: AdLoadCallback<Unit>?) {
        val adUnitId = getLowAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugAdEnabled(context)) {
                Log.i(getLogTag(), "Low quality AdUnitId is empty")
            }
            // The flag is reset before onFailed runs, so a callback that checks isLoaded already
            // sees false.
            lowQualityLoading = false
            if (callback != null) {
                callback.onFailed("AdUnitId is empty")
            }
            return
        }
        loadAd(context, adUnitId, callback) {
            if (isDebugAdEnabled(context)) {
                Log.i(getLogTag(), "Load low quality failed")
                Log.i(getLogTag(), it)
            }
            lowQualityLoading = false
            callback?.onFailed(it)
        }
    }


    /**
     * Returning an empty string makes the low tier fail at once with "AdUnitId is empty".
     */
    abstract fun getLowAdUnitId(context: Context, source: Int): String

    abstract fun getCommonAdUnitId(context: Context, source: Int): String


    /**
     * Implementations must call onFailed with an error text when loading fails, because that is
     * the only way the chain moves on.
     */
    abstract fun loadAd(
        context: Context,
        adUnitId: String,
        callback: AdLoadCallback<Unit>?,
        onFailed: (error: String) -> Unit
    )

    override fun isLoaded(): Boolean {
        return lowQualityLoading
    }

    override fun isShowing(): Boolean {
        return highQualityLoading
    }


    override fun clear() {}

}

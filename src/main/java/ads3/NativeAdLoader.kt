/*
 * Loads a native ad into a view group by walking high-, common- and low-quality ad unit ids from
 * subclasses, passing every display argument unchanged to each step. requestAd makes the actual
 * request and must invoke its onError lambda, with a message and a code, for the chain to advance;
 * reporting success is left to it and to the listener it receives. On final failure the view group
 * leaves activeViewGroups before onAdFailed is called. ensureAppInitialized runs at each fallback
 * to initialize the app's ad state.
 */
package ads3

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import adcore.AdStateProvider
import adcore.AdViewListener

/**
 * Chains three native requests. An empty unit id or a failed request moves to the next step, and
 * only loadLowQuality calls onAdFailed.
 */
abstract class NativeAdLoader : NativeViewAdController {

    protected val adViewsByKey = LinkedHashMap<Any, Any>()
    /**
     * View groups tracked as in use; the low step removes the passed view group whenever the chain
     * fails.
     */
    protected val activeViewGroups = LinkedHashSet<ViewGroup>()

    /**
     * Delegates to the application's AdStateProvider; any other application yields an empty key.
     */
    fun getAdsKey(app: Application, source: Int, type: Int): String {
        return if (app is AdStateProvider) app.getAdsKey(source, type) else ""
    }

    // Always reports false, so the verbose logs below stay off.
    fun ensureAppInitialized(context: Context): Boolean {
        val app = context.applicationContext
        if (app is Application && app is AdStateProvider) {
            app.initialize()
        }
        return false
    }

    final override fun clear() {
    }

    private val TAG = NativeAdLoader::class.java.simpleName
    open fun getTag() = TAG

    abstract fun getHighAdUnitId(context: Context, source: Int): String
    abstract fun getCommonAdUnitId(context: Context, source: Int): String
    abstract fun getLowAdUnitId(context: Context, source: Int): String

    fun loadHighQuality(
        context: Context, source: Int, viewGroup: ViewGroup, type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: AdViewListener?
    ) {
        val adUnitId = getHighAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            // Run only for its initialization side effect; unlike the common step, no log branch
            // follows.
            ensureAppInitialized(context)
            loadCommonQuality(
                context, source, viewGroup, type, scenario,
                adChoicesPlacement, closeIconRes, callback
            )
            return
        }

        requestAd(
            context, viewGroup, adUnitId, type, scenario,
            adChoicesPlacement, closeIconRes, callback,
        ) { errorMsg, errorCode ->
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Load high quality failed")
                Log.i(getTag(), errorMsg)
            }
            // The original type is passed on as the next step's type argument.
            loadCommonQuality(
                context, source, viewGroup, type, scenario,
                adChoicesPlacement, closeIconRes, callback
            )
        }
    }

    fun loadCommonQuality(
        context: Context, source: Int, viewGroup: ViewGroup, type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: AdViewListener?
    ) {
        val adUnitId = getCommonAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Common quality AdUnitId is empty")
            }
            // Example: when the high and common ids are both empty, the chain goes straight to the
            // low step, so only one request is made.
            loadLowQuality(
                context, source, viewGroup, type, scenario,
                adChoicesPlacement, closeIconRes, callback
            )
            return
        }

        requestAd(
            context, viewGroup, adUnitId, type, scenario,
            adChoicesPlacement, closeIconRes, callback
        ) { errorMsg, errorCode ->
            if (ensureAppInitialized(context)) {
                Log.i(getTag(), "Load Common quality failed")
                Log.i(getTag(), errorMsg)
            }
            loadLowQuality(
                context, source, viewGroup, type, scenario,
                adChoicesPlacement, closeIconRes, callback
            )
        }
    }

    fun loadLowQuality(
        context: Context, source: Int, viewGroup: ViewGroup, type: Int,
        scenario: String,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: AdViewListener?
    ) {
        // Final step. Both the empty unit id and a failed request remove the view group and call
        // onAdFailed.
        val adUnitId = getLowAdUnitId(context, source)
        if (TextUtils.isEmpty(adUnitId)) {
            ensureAppInitialized(context)
            // Removal happens before the listener call, so a listener that reloads into the same
            // view group finds it already untracked.
            if (activeViewGroups.contains(viewGroup)) {
                activeViewGroups.remove(viewGroup)
            }
            callback?.onAdFailed("AdUnitId is empty")
            return
        }

        requestAd(
            context, viewGroup, adUnitId, type, scenario,
            adChoicesPlacement, closeIconRes, callback
        ) { errorMsg, errorCode ->
            ensureAppInitialized(context)
            if (activeViewGroups.contains(viewGroup)) {
                activeViewGroups.remove(viewGroup)
            }
            // Example: the low request fails with "no fill", so the view group is removed and
            // onAdFailed("no fill") is the only failure this class reports for the chain.
            callback?.onAdFailed(errorMsg)
        }
    }

    /**
     * Receives the listener and all display arguments; onError takes the message and an error
     * code.
     */
    abstract fun requestAd(
        context: Context, viewGroup: ViewGroup, adUnitId: String,
        type: Int, scenario: String,
        adChoicesPlacement: Int, closeIconRes: Int,
        callback: AdViewListener?,
        onError: (String, Int) -> Unit
    )
}

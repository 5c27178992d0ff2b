/*
 * Defines an abstract loader that places ads into ViewGroup containers and falls back from the
 * common tier to the low tier. Subclasses map each tier to a pair of ad unit id and content view,
 * and do the load in loadAdInto, which gets a lambda to call on failure. When the low tier fails
 * or has an empty id, the container is removed from loadingViewGroups and the callback's onError
 * is called. clear() tears down every container that is being tracked.
 */
package ads3

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import adcore.AdStateProvider
import adcore.AdViewLoadCallback
import java.lang.ref.WeakReference
import task.Job

abstract class BaseViewGroupAdLoader : NativeAdController {
    @JvmField
    val logTag: String = BaseViewGroupAdLoader::class.java.simpleName

    /**
     * Holds one Job per container. It is a LinkedHashMap, so clear() visits the containers in the
     * order they were added.
     */
    @JvmField
    val adViewMap: MutableMap<ViewGroup, Job> = LinkedHashMap()

    /**
     * Holds the containers whose load is in progress. The low tier removes its container on
     * failure, and clear() empties the whole set.
     */
    @JvmField
    val loadingViewGroups: MutableSet<ViewGroup> = LinkedHashSet()

    open fun getLogTag():String{
        return logTag
    }

    /**
     * The loading set is emptied first. Then each Job is started before its container's views are
     * removed, and the map is cleared only after the loop, so nothing is changed while the map is
     * being iterated.
     */
    override fun clear() {
        loadingViewGroups.clear()
        for ((key, value) in adViewMap) {
            value.start()
            key.removeAllViews()
        }
        adViewMap.clear()
    }

    /**
     * The loaders below pass bgColor as closeColor, closeIconRes as closeDrawable and padding as
     * closePadding.
     */
    abstract fun loadAdInto(
        viewGroup: ViewGroup,
        contentView: View,
        closeColor: Int,
        closeDrawable: Int,
        closePadding: Int,
        callback: AdViewLoadCallback?,
        onFailed: (error: String) -> Unit
    )

    fun isDebugAdEnabled(context: Context): Boolean {
        val application = context.applicationContext
        if (application is Application) {
            if (application is AdStateProvider) {
                // the provider is queried, but debug logging stays off
                application.isDebugMode()
            }
        }
        // Always false, so the Log.i branches guarded by this call never run.
        return false
    }

    /**
     * Builds a full-width vertical row holding the close icon at the end, centred vertically.
     * A click calls the callback's onAction.
     */
    fun createCloseLayout(
        context: Context,
        closeDrawable: Int,
        closePadding: Int,
        callback: AdViewLoadCallback?
    ): WeakReference<ViewGroup> {
        val closeLayout = LinearLayout(context)
        closeLayout.orientation = LinearLayout.VERTICAL
        val closeLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        closeLayout.layoutParams = closeLayoutParams
        val ivClose = ImageView(context)
        ivClose.setImageResource(closeDrawable)
        ivClose.setPadding(closePadding, closePadding, closePadding, closePadding)
        closeLayout.removeAllViews()
        val layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        layoutParams.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        closeLayout.addView(ivClose, layoutParams)
        // If the callback is null, a click does nothing.
        ivClose.setOnClickListener { callback?.onAction() }
        // After return, only a weak reference points to the layout, so the caller must attach it
        // or keep it strongly before it can be collected.
        return WeakReference(closeLayout)
    }


    /**
     * The String is the ad unit id, and an empty one skips the tier. The View is what loadAdInto
     * fills.
     */
    abstract fun getCommonAdUnit(
        context: Context,
        forceLayout: View,
        source: Int
    ): Pair<String, View>

    abstract fun getHighAdUnit(
        context: Context,
        forceLayout: View,
        source: Int
    ): Pair<String, View>

    abstract fun getLowAdUnit(
        context: Context,
        contentView: View,
        source: Int
    ): Pair<String, View>


    fun loadCommonQualityAd(
        context: Context, source: Int,
        viewGroup: ViewGroup,
        adView: View,
        bgColor: Int,
        closeIconRes: Int,
        padding: Int, callback: AdViewLoadCallback?
    ) {
        // The View from this pair, not adView, is used for this tier and is also passed on to the
        // low tier, so getLowAdUnit receives the common tier's view.
        val pair: Pair<String, View> = getCommonAdUnit(context, adView, source)
        val adUnitId = pair.first
        val adsView = pair.second
        if (TextUtils.isEmpty(adUnitId)) {
            if (isDebugAdEnabled(context)) {
                Log.i(getLogTag(), "Common quality AdUnitId is empty")
            }
            loadLowQualityAd(
                context,
                source,
                viewGroup,
                adsView,
                bgColor,
                closeIconRes,
                padding,
                callback
            )
            return
        }
        // The last argument is the failure lambda, which retries the same container on the low
        // tier with the same callback.
        loadAdInto(
            viewGroup,
            adsView,
            bgColor,
            closeIconRes,
            padding,
            callback,
            { error ->
                if (isDebugAdEnabled(context)) {
                    Log.i(getLogTag(),  "Load common quality failed")
                    Log.i(getLogTag(),  error)
                }
                loadLowQualityAd(
                    context,
                    source,
                    viewGroup,
                    adsView,
                    bgColor,
                    closeIconRes,
                    padding,
                    callback
                )
            })
    }

    fun loadLowQualityAd(
        context: Context, source: Int,
        viewGroup: ViewGroup,
        adView: View,
        bgColor: Int,
        closeIconRes: Int,
        padding: Int, callback: AdViewLoadCallback?
    ) {
        val pair: Pair<String, View> = getLowAdUnit(context, adView, source)
        val adUnitId = pair.first
        val adsView = pair.second
        if (TextUtils.isEmpty(adUnitId)) {
            isDebugAdEnabled(context)
            // The container is released before onError runs. Its adViewMap entry, if any, is left
            // for clear().
            loadingViewGroups.remove(viewGroup)
            if (callback != null) {
                callback.onError("AdUnitId is empty")
            }
            return
        }
        loadAdInto(
            viewGroup,
            adsView,
            bgColor,
            closeIconRes,
            padding,
            callback,
            { error ->
                isDebugAdEnabled(context)
                // The same release applies when the subclass reports a load failure, followed by
                // onError with the subclass's error text.
                loadingViewGroups.remove(viewGroup)
                callback?.onError(error)


            })
    }


}

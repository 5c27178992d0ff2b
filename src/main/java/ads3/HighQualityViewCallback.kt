/*
 * Function object that stores every argument of loadCommonQualityAd. When the high tier fails, it
 * optionally logs the error under the loader's tag and then restarts loading at the common tier
 * for the same container, view, styling and callback. From there, the loader's own chain falls
 * back to the low tier.
 */
package ads3

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import adcore.AdViewLoadCallback

class HighQualityViewCallback(
    private val loader: BaseViewGroupAdLoader,
    private val context: Context,
    private val source: Int,
    private val viewGroup: ViewGroup,
    private val adsView: View,
    private val bgColor: Int,
    private val closeIconRes: Int,
    private val padding: Int,
    private val callback: AdViewLoadCallback?,
) : (String) -> Unit {
    override fun invoke(error: String) {
        if (loader.isDebugAdEnabled(context)) {
            Log.i(loader.getLogTag(), "Load high quality failed")
            Log.i(loader.getLogTag(), error)
        }
        loader.loadCommonQualityAd(
            context,
            source,
            viewGroup,
            adsView,
            bgColor,
            closeIconRes,
            padding,
            callback
        )
    }
}

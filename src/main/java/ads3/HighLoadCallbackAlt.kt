/*
 * Error handler for a HighLowAdLoaderAlt with a rewarded callback: given an error message, it
 * triggers the app's ad-state initialization and passes the same context, source and callback on
 * to the common-quality step.
 */
package ads3

import android.content.Context
import android.util.Log
import adcore.RewardedAdCallback

class HighLoadCallbackAlt(
    private val loader: HighLowAdLoaderAlt,
    private val context: Context,
    private val source: Int,
    private val callback: RewardedAdCallback?
) : (String) -> Unit {

    override fun invoke(it: String) {
        if (loader.ensureAppInitialized(context)) {
            Log.i(loader.getTag(), "Load high quality failed")
            Log.i(loader.getTag(), it)
        }
        loader.loadCommonQuality(context, source, callback)
    }
}

/*
 * Error handler for a HighLowAdLoader: given an error message, it triggers the app's ad-state
 * initialization and passes the same context, source and callback on to the loader's
 * common-quality step.
 */
package ads3

import android.content.Context
import android.util.Log
import adcore.AdLoadCallback

class HighLoadCallback(
    private val loader: HighLowAdLoader,
    private val context: Context,
    private val source: Int,
    private val callback: AdLoadCallback<Unit>?
) : (String) -> Unit {

    override fun invoke(it: String) {
        if (loader.ensureAppInitialized(context)) {
            Log.i(loader.getTag(), "Load high quality failed")
            Log.i(loader.getTag(), it)
        }
        loader.loadCommonQuality(context, source, callback)
    }
}

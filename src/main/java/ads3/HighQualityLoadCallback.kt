/*
 * Function object for a BaseAdLoader's high-tier failure: it logs when debug is enabled, then
 * starts loadCommonQuality with the stored context, source and callback.
 */
package ads3

import android.content.Context
import android.util.Log
import adcore.AdLoadCallback

class HighQualityLoadCallback(
    private val loader: BaseAdLoader,
    private val context: Context,
    private val source: Int,
    private val callback: AdLoadCallback<Unit>?
) : (String) -> Unit {


    override fun invoke(error: String) {
        if (loader.isDebugAdEnabled(context)) {
            Log.i(loader.getLogTag(), "Load high quality failed")
            Log.i(loader.getLogTag(), error)
        }

        loader.loadCommonQuality(context, source, callback)
    }
}

/*
 * Contract for a banner ad: loaded and showing checks, a can-show check, loading by source with a
 * callback, showing in an activity, and destroying.
 */
package ads3

import android.app.Activity
import android.content.Context
import adcore.BannerLoadCallback
import adcore.BannerShowCallback

interface BannerAdController: AdController {
    fun isLoaded() : Boolean
    fun isShowing() : Boolean

    fun canShow(context: Context): Boolean
    fun load(context: Context, source: Int, callback: BannerLoadCallback)
    fun show(activity: Activity, callback: BannerShowCallback)
    fun destroy()

}

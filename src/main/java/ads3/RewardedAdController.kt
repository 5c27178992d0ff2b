/*
 * Rewarded ad contract: a ready check, loading by source with a required callback, and showing at
 * a placement, which returns a Boolean.
 */
package ads3

import android.app.Activity
import android.content.Context
import adcore.RewardedAdCallback
import adcore.RewardedShowCallback

interface RewardedAdController: AdController {
    fun isReady(): Boolean

    fun load(context: Context, source: Int, callback: RewardedAdCallback)
    fun show(activity: Activity, placement: String, callback: RewardedShowCallback): Boolean
}

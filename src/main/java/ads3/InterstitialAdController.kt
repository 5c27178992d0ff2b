/*
 * Interstitial contract: loaded and ready checks, loading by source with an optional callback, and
 * showing at a placement, which returns a Boolean.
 */
package ads3

import android.app.Activity
import android.content.Context
import adcore.AdLoadCallback
import promotion.PromotionConfig

interface InterstitialAdController: AdController {
    fun isLoaded() : Boolean
    fun isReady() : Boolean

    fun load(context: Context, source: Int, callback: AdLoadCallback<Unit>?)
    fun show(activity: Activity, placement: String, config: PromotionConfig?): Boolean
}

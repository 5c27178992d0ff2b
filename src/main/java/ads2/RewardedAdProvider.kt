/*
 * Supplies the high, common and low ad unit ids by passing a fixed number for each tier to
 * getAdUnitKey. Loading, showing and readiness are inherited unchanged from BaseAdProvider.
 */
package ads2

import android.content.Context

class RewardedAdProvider : BaseAdProvider() {
  override fun getCommonAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5322)

  override fun getHighAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5323)

  override fun getLowAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5321)

  override fun getTag() = TAG

  companion object {
    private val TAG = RewardedAdProvider::class.java.simpleName
  }
}

/*
 * Supplies the high, common and low ad unit ids by passing a fixed number for each tier to
 * getAdUnitKey. Loading, showing and readiness are inherited unchanged from BaseAdProvider.
 */
package ads2

import android.content.Context

class InterstitialAdProvider : BaseAdProvider() {
  override fun getCommonAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5325)

  override fun getHighAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5326)

  override fun getLowAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5324)

  override fun getTag() = TAG

  companion object {
    private val TAG = InterstitialAdProvider::class.java.simpleName
  }
}

/*
 * Supplies the high, common and low ad unit ids by passing a fixed number for each tier to
 * getAdUnitKey. Loading, showing and readiness are inherited unchanged from BaseAdProvider.
 */
package ads2

import android.content.Context

class AppOpenAdProvider : BaseAdProvider() {
  override fun getCommonAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5319)

  override fun getHighAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5320)

  override fun getLowAdUnitId(context: Context, adsChannel: Int) =
    getAdUnitKey(context, adsChannel, 5318)

  override fun getTag() = TAG

  companion object {
    private val TAG = AppOpenAdProvider::class.java.simpleName
  }
}

package promotion

import android.content.Context
import androidx.preference.PreferenceManager
import net.fenvaro.android.xmlparser.application.AbstractApplication

/**
 * The app's promotion state. Ads are removed for good once the "remove_ads" preference is set;
 * the ad helper asks for no ad after that.
 */
object AdsChecker {
    const val KEY_REMOVE_ADS = "remove_ads"

    @JvmStatic
    @JvmOverloads
    fun isAdsRemoved(context: Context = AbstractApplication.getApplication()): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REMOVE_ADS, false)
}

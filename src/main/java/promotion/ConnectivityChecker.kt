package promotion

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import net.fenvaro.android.xmlparser.application.AbstractApplication

/**
 * Whether the device is online, the layout direction that promotion views follow, and the EU's
 * countries.
 */
object ConnectivityChecker {
    @JvmStatic
    @JvmOverloads
    @Suppress("DEPRECATION")
    fun isConnected(context: Context = AbstractApplication.getApplication()): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * The ISO 3166 codes of the 27 EU member states, upper case; Greece is GR, as locales name it.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getEuCountries(context: Context): List<String> = listOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
        "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"
    )
}

package promotion

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import net.fenvaro.android.xmlparser.application.AbstractApplication

/**
 * Whether the device is online, and the layout direction that promotion views follow.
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
}

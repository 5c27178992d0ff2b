package adcore

import android.view.View

/**
 * Hands the loaded banner's view to the asker, who puts it where it belongs.
 */
fun interface BannerShowCallback {
    fun onShow(adView: View)
}

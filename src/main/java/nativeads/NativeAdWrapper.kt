package nativeads

import com.google.android.gms.ads.nativead.NativeAd
import task.Job

/**
 * A loaded native ad as the ad listeners take it.
 */
class NativeAdWrapper(val nativeAd: NativeAd) : Job() {
    override fun start() {}

    override fun result(): Any = nativeAd
}

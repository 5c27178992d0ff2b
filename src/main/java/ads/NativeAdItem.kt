/*
 * Wraps a NativeAd as a Job: start destroys the ad, and result returns the same object.
 */
package ads

import com.google.android.gms.ads.nativead.NativeAd
import task.Job

class NativeAdItem(val nativeAd: NativeAd) : Job(){

    override fun start() {
        nativeAd.destroy()
    }

    override fun result(): Any {
        return nativeAd
    }
}

package ads

import nativead.NativeAdInfo
import task.Job

class NativeAdItem(val nativeAd: NativeAdInfo) : Job(){

    override fun start() {
        // Starting this job destroys the ad. result still returns that same object.
        nativeAd.destroy()
    }

    override fun result(): Any {
        return nativeAd
    }
}

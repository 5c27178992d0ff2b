package app.gallery.ads

import androidx.lifecycle.MutableLiveData
import task.Job

/**
 * The native ads shared by the media grids. One load runs at a time: [isLoading] while it is
 * pending, [isLoaded] once ads came; the ads are published through [nativeAdsLiveData].
 */
class NativeAdsManager private constructor() {
    @Volatile
    var isLoading = false

    @Volatile
    var isLoaded = false

    val nativeAdsLiveData = MutableLiveData<List<Job>>()

    companion object {
        @Volatile
        private var instance: NativeAdsManager? = null

        @JvmStatic
        fun getInstance(): NativeAdsManager = instance ?: synchronized(this) {
            instance ?: NativeAdsManager().also { instance = it }
        }
    }
}

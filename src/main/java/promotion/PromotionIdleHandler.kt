package promotion

import android.app.Activity
import android.os.MessageQueue
import com.fenvaro.promotion.ads.helper.AdsHelper
import net.fenvaro.android.xmlparser.update.UpdateManager

/**
 * The home screen's promotion set-up, run once when the main queue first has nothing to do: the
 * full-screen ads start loading and the update manager that hears the activity results is made.
 */
class PromotionIdleHandler(private val activity: Activity) : MessageQueue.IdleHandler {
    override fun queueIdle(): Boolean {
        if (!activity.isFinishing) {
            AdsHelper.getInstance(activity.application).initAds(activity)
            if (AdsChecker.updateManager == null) {
                AdsChecker.updateManager = UpdateManager()
            }
        }
        // Once only.
        return false
    }
}

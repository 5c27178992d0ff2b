/*
 * Wraps an AdView as a Job: start destroys the ad, and result returns it.
 */
package ads

import com.google.android.gms.ads.AdView
import task.Job

class AdViewItem(val adView: AdView) : Job() {

    override fun start() {
        adView.destroy()
    }

    override fun result(): Any {
        return adView
    }

}

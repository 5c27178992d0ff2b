package com.fenvaro.promotion.ads.helper

import ads3.AdController
import ads3.BannerAdController
import ads3.InterstitialAdController
import ads3.NativeViewAdController
import adcore.AdStateProvider
import adcore.AdViewListener
import adcore.BannerLoadCallback
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.MobileAds
import group.AdProviderGroup
import net.fenvaro.android.xmlparser.application.AbstractApplication
import promotion.AdLoadListener
import promotion.AdsChecker
import promotion.PromotionConfig
import task.Job

/**
 * The one door through which screens ask for ads. It finds the controllers that the application
 * registered in its ad module, asks none once ads are removed, and answers false whenever no ad
 * was shown, so that the caller goes on by itself.
 */
class AdsHelper private constructor(private val application: Application) {

    /**
     * False while the user is sent out of the app on purpose (share, set as), so that coming back
     * shows no app-open ad.
     */
    var adsFlag = true

    /**
     * Set when the system camera is opened; the return from it shows no app-open ad.
     */
    var cameraLaunched = false

    private var startedActivities = 0
    private var wasInBackground = false

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0 && wasInBackground) {
                    Handler(Looper.getMainLooper()).post { attachActivity(activity) }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--startedActivities == 0) {
                    wasInBackground = true
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun providerGroups(): List<AdProviderGroup> =
        (application as? AbstractApplication)?.getModules().orEmpty()
            .mapNotNull { it.getItem(PROVIDER_GROUP) as? AdProviderGroup }

    private inline fun <reified T : AdController> controller(id: Int): T? =
        providerGroups().firstNotNullOfOrNull { it.items.get(id) as? T }

    /**
     * The registered controllers that load ads into a view group, in provider id order; a screen
     * hands an iterator over them to loadBanner or loadNativeAds, which try them in turn.
     */
    val adSources: MutableList<NativeViewAdController>
        get() = providerGroups().flatMap { group ->
            (0 until group.items.size()).mapNotNull { group.items.valueAt(it) as? NativeViewAdController }
        }.toMutableList()

    private fun canAsk(context: Context) = !AdsChecker.isAdsRemoved(context)

    /**
     * Runs the application's ad setup and starts loading the full-screen ads, so that they may be
     * ready when a screen asks.
     */
    fun initAds(activity: Activity) {
        if (application is AdStateProvider) {
            application.initialize()
        }
        MobileAds.initialize(activity)
        if (canAsk(activity)) {
            preload(activity, controller<InterstitialAdController>(INTERSTITIAL))
            preload(activity, controller<InterstitialAdController>(APP_OPEN))
        }
    }

    private fun preload(context: Context, controller: InterstitialAdController?) {
        if (controller != null && !controller.isReady() && !controller.isLoaded()) {
            controller.load(context, CHANNEL, null)
        }
    }

    private fun show(activity: Activity, id: Int, placement: String, config: PromotionConfig?): Boolean {
        if (!canAsk(activity)) {
            return false
        }
        val controller = controller<InterstitialAdController>(id) ?: return false
        if (controller.isReady() && controller.show(activity, placement, config)) {
            return true
        }
        // Nothing to show now: the next ask may find this load done.
        preload(activity, controller)
        return false
    }

    /**
     * Shows an interstitial if one is loaded; config hears onShown and onClosed. False means that
     * none was shown and the caller goes on.
     */
    fun showInterstitialAd(activity: Activity, placement: String, config: PromotionConfig?): Boolean =
        show(activity, INTERSTITIAL, placement, config)

    /**
     * Like showInterstitialAd, for a caller that waits for onComplete once the ad is closed.
     */
    fun tryShowAd(activity: Activity, placement: String, config: PromotionConfig): Boolean =
        show(activity, INTERSTITIAL, placement, object : PromotionConfig {
            override fun onShown() = config.onShown()

            override fun onClosed() = config.onComplete()
        })

    /**
     * Shows the app-open ad on the activity that brought the app back to the front.
     */
    fun attachActivity(activity: Activity) {
        if (!adsFlag || cameraLaunched) {
            cameraLaunched = false
            return
        }
        show(activity, APP_OPEN, "", null)
    }

    /**
     * Loads a banner and puts it in the container, which is emptied when none comes.
     */
    fun showBannerAd(context: Context, container: ViewGroup) {
        if (!canAsk(context)) {
            container.removeAllViews()
            return
        }
        val controller = controller<BannerAdController>(BANNER) ?: return
        controller.load(context, CHANNEL, object : BannerLoadCallback {
            override fun onSuccess(result: Unit) {
                val activity = activityOf(container.context) ?: return
                controller.show(activity) { adView ->
                    container.removeAllViews()
                    container.addView(adView)
                }
            }

            override fun onFailed(error: String) {
                container.removeAllViews()
            }
        })
    }

    /**
     * Loads a banner into a screen's own container; the listener hears onAdLoaded with the ad's
     * view once it is there.
     */
    fun loadBannerAd(activity: Activity, container: ViewGroup, placement: String, position: Int, listener: AdLoadListener) {
        if (!canAsk(activity) || !listener.shouldShowAd()) {
            return
        }
        val controller = controller<BannerAdController>(BANNER) ?: return
        controller.load(activity, CHANNEL, object : BannerLoadCallback {
            override fun onSuccess(result: Unit) {
                controller.show(activity) { adView ->
                    container.removeAllViews()
                    container.addView(adView)
                    listener.onAdLoaded(adView)
                }
            }
        })
    }

    /**
     * Loads an ad into the container from the next source; a source that fails hands over to the
     * one after it, and the last failure reaches the callback.
     */
    fun loadBanner(
        activity: Activity, sources: Iterator<NativeViewAdController>, container: ViewGroup,
        source: Int, scenario: String, type: Int, adChoicesPlacement: Int, callback: AdViewListener
    ) = askInTurn(activity, sources, callback) { controller, listener ->
        controller.loadInto(activity, source, container, scenario, type, adChoicesPlacement, listener)
    }

    /**
     * Asks the next source for count native ads for a list; as loadBanner, a failure moves on.
     */
    fun loadNativeAds(
        context: Context, sources: Iterator<NativeViewAdController>, source: Int, count: Int,
        scenario: String, adChoicesPlacement: Int, callback: AdViewListener
    ) = askInTurn(context, sources, callback) { controller, listener ->
        controller.load(context, source, count, scenario, adChoicesPlacement, listener)
    }

    private fun askInTurn(
        context: Context, sources: Iterator<NativeViewAdController>, callback: AdViewListener,
        ask: (NativeViewAdController, AdViewListener) -> Unit
    ) {
        if (!canAsk(context) || !sources.hasNext()) {
            callback.onAdFailed("No ad source")
            return
        }
        ask(sources.next(), object : NativeAdCallback, AdViewListener by callback {
            override fun onAdFailed(error: String) {
                if (sources.hasNext()) {
                    askInTurn(context, sources, callback, ask)
                } else {
                    callback.onAdFailed(error)
                }
            }
        })
    }

    /**
     * Binds a loaded native ad to a list cell through the first source that takes it.
     */
    fun showNativeAd(sources: Iterator<NativeViewAdController>, ad: Job?, view: View): Boolean {
        for (controller in sources) {
            if (controller.bindAdView(ad, view)) {
                return true
            }
        }
        return false
    }

    fun destroyBannerAd(container: ViewGroup) {
        container.removeAllViews()
        controller<BannerAdController>(BANNER)?.destroy()
    }

    /**
     * The exit dialog's native ad once one is loaded into it; none is, so back asks for no exit ad.
     */
    var exitNativeLayout: ViewGroup? = null

    /**
     * Lets go of the home screen's ads when it closes.
     */
    fun destroy() {
        exitNativeLayout = null
        controller<BannerAdController>(BANNER)?.destroy()
    }

    private fun activityOf(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return null
    }

    /**
     * The listener of a native ad that a screen asks for; it hears onAdLoaded(null) when the
     * application shows no ads.
     */
    interface NativeAdCallback : AdViewListener

    companion object {
        /** The key of the provider group in an ad module. */
        const val PROVIDER_GROUP = 1
        const val BANNER = 100
        const val INTERSTITIAL = 101
        const val REWARDED = 103
        const val APP_OPEN = 104

        /** The channel that the key table is read with. */
        const val CHANNEL = 0

        @Volatile
        private var instance: AdsHelper? = null

        @JvmStatic
        fun getInstance(application: Application): AdsHelper = synchronized(this) {
            instance?.takeIf { it.application === application }
                ?: AdsHelper(application).also { instance = it }
        }
    }
}

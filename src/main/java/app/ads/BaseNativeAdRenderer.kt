/*
 * Loads Google Mobile Ads native ads into a ViewGroup and renders them with a layout that
 * subclasses choose. loadInto either reports onAdLoaded(null) when the application turns ads off,
 * or marks the group as waiting in activeViewGroups and starts a load. requestAd builds an
 * AdLoader: loaded ads go to NativeAdRenderListener and load failures go to AdListenerAdapter. A
 * loaded ad is rendered only if its group is still waiting, and it stays recorded in adViewsByKey
 * until bindView releases the group. renderAd inflates the subclass layout, wires the close icon
 * and calls populateAdView, which subclasses may replace.
 */
package app.ads

import adcore.AdStateProvider
import adcore.AdViewListener
import ads.NativeAdItem
import ads3.NativeAdLoader
import android.app.Application
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.fenvaro.promotion.ads.admob.R
import com.fenvaro.promotion.ads.helper.AdsHelper
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import task.Job

abstract class BaseNativeAdRenderer : NativeAdLoader() {

    // Helper adapter to bridge AdListener with our callbacks
    class AdListenerAdapter(
        private val listener: AdViewListener?,
        private val callback: (String, Int) -> Unit,
        private val typeId: Int
    ) : AdListener() {
        /**
         * Only load failures and clicks are forwarded; the failure is reported as error.toString()
         * with the typeId given at construction, which requestAd fills with the ad type.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            callback.invoke(error.toString(), typeId)
        }

        override fun onAdClicked() {
            listener?.onAdClicked()
        }
    }

    /**
     * Renders a loaded ad into the group that asked for it while the group still waits for one.
     * The Job kept for the group destroys the ad when bindView lets the group go.
     */
    inner class NativeAdRenderListener(
        private val group: ViewGroup,
        private val closeIconResId: Int,
        private val listener: AdViewListener?
    ) : NativeAd.OnNativeAdLoadedListener {
        /**
         * The first ad that lands for a group removes the group from activeViewGroups. A second ad
         * for the same group, or an ad arriving after bindView released it, finds the group absent
         * and is destroyed instead of shown. Example: two requests for group G; the first ad
         * removes G and renders, the second sees remove() return false and is destroyed.
         */
        override fun onNativeAdLoaded(nativeAd: NativeAd) {
            if (!activeViewGroups.remove(group)) {
                nativeAd.destroy()
                return
            }
            val job = NativeAdItem(nativeAd)
            // Stored before renderAd, so a bindView reached during rendering already finds the
            // Job.
            adViewsByKey[group] = job
            renderAd(group, nativeAd, job, closeIconResId, listener)
        }
    }

    /**
     * Each call builds its own AdLoader with listeners bound to this one group. isPortrait goes to
     * setMediaAspectRatio unchanged, and typeId becomes the close icon resource id in
     * NativeAdRenderListener.
     */
    override fun requestAd(
        context: Context,
        group: ViewGroup,
        adUnitId: String,
        type: Int,
        scenario: String,
        isPortrait: Int,
        typeId: Int,
        listener: AdViewListener?,
        listener2: (String, Int) -> Unit
    ) {
        val videoOptions = VideoOptions.Builder().build()
        val adChoicesPlacement = getAdChoicesPlacement()

        val options = NativeAdOptions.Builder()
            .setAdChoicesPlacement(adChoicesPlacement)
            .setMediaAspectRatio(isPortrait)
            .setVideoOptions(videoOptions)
            .build()

        // Load failures are reported with the ad type, while typeId goes to the loaded listener.
        val adListener = AdListenerAdapter(listener, listener2, type)
        val nativeAdListener = NativeAdRenderListener(group, typeId, listener)

        val adLoader = AdLoader.Builder(context, adUnitId)
            .withNativeAdOptions(options)
            .withAdListener(adListener)
            .forNativeAd(nativeAdListener)
            .build()

        // The load is asynchronous, so nothing is rendered or returned here; rendering happens
        // later in onNativeAdLoaded.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * getAdsKey is called with the index and seed only when the application context is an
     * Application; otherwise no lookup takes place.
     */
    fun getAppString(context: Context, index: Int, seed: Int): String {
        if (context.applicationContext is Application) {
            val app = context.applicationContext as Application
            return getAdsKey(app, index, seed)
        }
        return ""
    }

    /**
     * The value is passed as is to setAdChoicesPlacement; subclasses override it to move the
     * AdChoices icon.
     */
    open fun getAdChoicesPlacement(): Int = 2

    /**
     * Builds a fresh NativeAdView for every ad, so no view from an earlier ad is reused, and it
     * touches the group's children only at the end, once the view is fully populated.
     */
    fun renderAd(
        viewGroup: ViewGroup,
        adInfo: NativeAd,
        holder: Job?,
        closeIconResId: Int,
        listener: AdViewListener?
    ) {
        val mediaContent = adInfo.mediaContent
        // Falls back to 1.0 without media
        val aspectRatio = mediaContent?.aspectRatio ?: 1.0f

        val context = viewGroup.context
        // Example: an ad without media gives 1.0f, so getLayoutResId(1.0f) decides the layout.
        val layoutId = getLayoutResId(aspectRatio)

        val adView = NativeAdView(context)
        adView.setBackgroundColor(ContextCompat.getColor(context, R.color.promotion_native_ads_bg_color))

        val layoutParams = createLayoutParams()
        adView.setLayoutParams(layoutParams)

        val layoutInflater = LayoutInflater.from(context)
        // Inflating with attachToRoot false keeps the XML root's layout params; the layout is then
        // added as the only child of adView.
        adView.addView(layoutInflater.inflate(layoutId, adView, false))

        val closeImageView = adView.findViewById<ImageView?>(R.id.ads_close_image_view)
        // A zero resource id means no close icon, so the view is hidden with GONE and takes no
        // space. A click only calls onAdClosed and removes no view here.
        if (closeIconResId != 0) {
            closeImageView?.visibility = View.VISIBLE
            closeImageView?.setImageResource(closeIconResId)

            closeImageView?.run {
                setOnClickListener { listener?.onAdClosed() }
            }
        } else {
            closeImageView?.visibility = View.GONE
        }

        populateAdView(adInfo, adView)

        // With a listener, the listener decides whether the ad replaces the group's children, and
        // onAdLoaded is called either way. Without one, the ad always replaces them.
        if (listener != null) {
            if (listener.shouldShowAd()) {
                viewGroup.removeAllViews()
                viewGroup.addView(adView)
            }
            listener.onAdLoaded(holder)
        } else {
            viewGroup.removeAllViews()
            viewGroup.addView(adView)
        }
    }

    abstract fun getLayoutResId(aspectRatio: Float): Int

    /**
     * Width matches the parent and height wraps its content.
     */
    open fun createLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Each asset is bound only if the layout has its view id, and a view whose asset is missing is
     * hidden. Headline, body, icon and rating hide with GONE, while the media container, call to
     * action and advertiser hide with INVISIBLE and keep their space.
     */
    open fun populateAdView(adInfo: NativeAd, adView: NativeAdView) {
        // A new MediaView is created on every render and replaces any child of the container,
        // filling it.
        var mediaViewContainer = adView.findViewById<FrameLayout?>(R.id.ads_media_view_layout)
        if (mediaViewContainer != null) {
            val mediaView = MediaView(adView.context)
            mediaViewContainer.removeAllViews()
            mediaViewContainer.addView(mediaView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Set only when the container exists; otherwise mediaView stays unset on this new view
            // and the media block below is skipped.
            adView.mediaView = mediaView
        }

        val headlineView = adView.findViewById<TextView?>(R.id.ads_headline_text_view)
        val bodyView = adView.findViewById<TextView?>(R.id.ads_body_text_view)
        val callToActionView = adView.findViewById<View?>(R.id.ads_call_to_action_button)
        val advertiserView = adView.findViewById<TextView?>(R.id.ads_advertiser_text_view)
        val iconView = adView.findViewById<ImageView?>(R.id.ads_app_icon_image_view)

        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.callToActionView = callToActionView
        adView.iconView = iconView
        adView.advertiserView = advertiserView

        val headline = adInfo.headline
        if (adView.headlineView != null) {
            if (headline != null) {
                adView.headlineView?.visibility = View.VISIBLE
                (adView.headlineView as TextView).text = headline
            } else {
                adView.headlineView?.visibility = View.GONE
            }
        }

        val media = adInfo.mediaContent
        if (adView.mediaView != null) {
            if (media != null) {
                if (mediaViewContainer != null) mediaViewContainer.visibility = View.VISIBLE
                adView.mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                adView.mediaView?.setMediaContent(adInfo.mediaContent!!)
            } else {
                if (mediaViewContainer != null) mediaViewContainer.visibility = View.INVISIBLE
            }
        }

        val body = adInfo.body
        if (adView.bodyView != null) {
            if (body != null) {
                adView.bodyView?.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = body
            } else {
                adView.bodyView?.visibility = View.GONE
            }
        }

        val cta = adInfo.callToAction
        // The view is looked up as a plain View but cast to TextView when text is set, so the
        // layout must put a TextView there.
        if (adView.callToActionView != null) {
            if (cta != null) {
                adView.callToActionView?.visibility = View.VISIBLE
                (adView.callToActionView as TextView).text = cta
            } else {
                adView.callToActionView?.visibility = View.INVISIBLE
            }
        }

        if (adView.iconView != null) {
            val icon = adInfo.icon
            val iconDrawable = icon?.drawable
            // An icon whose drawable is null is hidden just like a missing icon.
            if (icon != null && iconDrawable != null) {
                adView.iconView?.visibility = View.VISIBLE
                (adView.iconView as ImageView).setImageDrawable(iconDrawable)
            } else {
                adView.iconView?.visibility = View.GONE
            }
        }

        val rating = adInfo.starRating
        if (adView.starRatingView != null) {
            if (rating != null) {
                adView.starRatingView?.visibility = View.VISIBLE
                (adView.starRatingView as RatingBar).rating = rating.toFloat()
            } else {
                adView.starRatingView?.visibility = View.GONE
            }
        }

        val advertiser = adInfo.advertiser
        if (adView.advertiserView != null) {
            if (advertiser != null) {
                adView.advertiserView?.visibility = View.VISIBLE
                (adView.advertiserView as TextView).text = advertiser
            } else {
                adView.advertiserView?.visibility = View.INVISIBLE
            }
        }

        // Called after every asset view is registered and filled, so the SDK gets the views set
        // above for this ad.
        adView.setNativeAd(adInfo)
    }

    /**
     * Releases a group. It stops waiting, so an ad still loading for it is destroyed on arrival,
     * and any stored Job is started before the children are cleared and the mapping dropped. A
     * group with nothing pending or stored is left unchanged.
     */
    override fun bindView(group: ViewGroup) {
        if (activeViewGroups.contains(group)) {
            activeViewGroups.remove(group)
        }
        val remove = adViewsByKey[group] as Job?
        if (remove != null) {
            remove.start()
            group.removeAllViews()
            adViewsByKey.remove(group)
        }
    }

    override fun load(
        context: Context,
        isHighQuality: Int,
        isPortrait: Int,
        scenario: String,
        count: Int,
        listener: AdViewListener?
    ) {
    }

    override fun bindAdView(holder: Job?, container: View?): Boolean {
        return false
    }

    /**
     * When the application is an AdStateProvider whose shouldShowAds() is false, no request is
     * made, and the listener, which must then be an AdsHelper.NativeAdCallback, gets
     * onAdLoaded(null).
     */
    override fun loadInto(
        context: Context,
        isHighQuality: Int,
        viewGroup: ViewGroup,
        scenario: String,
        isPortrait: Int,
        isPortrait2: Int,
        listener: AdViewListener?
    ) {
        val application = context.applicationContext
        if (application is Application &&
            application is AdStateProvider &&
            !(application as AdStateProvider).shouldShowAds()
        ) {
            (listener as AdsHelper.NativeAdCallback).onAdLoaded(null)
        } else {
            // This must come before the load, because an ad that arrives for a group not in
            // activeViewGroups is destroyed.
            activeViewGroups.add(viewGroup)
            loadHighQuality(
                context, isHighQuality, viewGroup, 1, scenario, isPortrait2, isPortrait, listener
            )
        }
    }
}

/*
 * Renders native ads in one fixed small layout whatever the media aspect ratio, using the loading
 * and release flow of BaseNativeAdRenderer. The three ad unit tiers are read through getAppString
 * and differ only in the seed they pass. populateAdView binds the same assets as the base version
 * and also re-anchors the ad tag view and the headline in their ConstraintLayout. With media the
 * tag overlays the media corner; without media it sits before the headline.
 */
package app.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvaro.promotion.ads.admob.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

open class SmallNativeAdRenderer : BaseNativeAdRenderer() {

    /**
     * The class simple name, which getTag returns.
     */
    private val tag = SmallNativeAdRenderer::class.java.simpleName

    override fun getTag(): String = this.tag

    /**
     * The aspect ratio is ignored, so ads with and without media share this layout, and
     * populateAdView adapts it instead.
     */
    override fun getLayoutResId(aspectRatio: Float): Int {
        return R.layout.promotion_ads_layout_native_content_small_type
    }

    /**
     * The tiers differ only in the seed passed to getAppString, so one index gives three separate
     * lookups, one per tier.
     */
    override fun getHighAdUnitId(context: Context, index: Int): String {
        return getAppString(context, index, 6319)
    }

    override fun getCommonAdUnitId(context: Context, index: Int): String {
        return getAppString(context, index, 6320)
    }

    override fun getLowAdUnitId(context: Context, index: Int): String {
        return getAppString(context, index, 6318)
    }

    /**
     * Uses the same binding and hiding rules as the base populateAdView, except that the media
     * container hides with GONE and the tag and headline constraints depend on whether media is
     * present.
     */
    override fun populateAdView(adInfo: NativeAd, adView: NativeAdView) {
        val mediaViewContainer = adView.findViewById<FrameLayout?>(R.id.ads_media_view_layout)
        if (mediaViewContainer != null) {
            val mediaView = MediaView(adView.context)
            mediaViewContainer.removeAllViews()
            mediaViewContainer.addView(mediaView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            adView.mediaView = mediaView
        }

        var headlineView = adView.findViewById<TextView?>(R.id.ads_headline_text_view)
        val bodyView = adView.findViewById<TextView?>(R.id.ads_body_text_view)
        val callToActionView = adView.findViewById<View?>(R.id.ads_call_to_action_button)
        val advertiserView = adView.findViewById<TextView?>(R.id.ads_advertiser_text_view)
        val iconView = adView.findViewById<ImageView?>(R.id.ads_app_icon_image_view)
        // Declared non-null, so a layout without ads_text_view fails at this assignment.
        val adTextContainer: TextView = adView.findViewById(R.id.ads_text_view)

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
        // Runs only when the media container existed, since only then was mediaView set on this
        // new view; otherwise the tag and headline keep the layout's own constraints.
        if (adView.mediaView != null) {
            // Re-anchor the ad tag and the headline depending on whether media is shown
            if (media != null) {
                if (mediaViewContainer != null) {
                    mediaViewContainer.visibility = View.VISIBLE
                }
                adView.mediaView?.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                adView.mediaView?.setMediaContent(adInfo.mediaContent!!)

                // Both branches set topToTop, startToEnd, endToEnd and the margins, so the result
                // doesn't depend on which of them the layout file declares. setLayoutParams is
                // called so the changed params are laid out.
                if (adTextContainer.getLayoutParams() is ConstraintLayout.LayoutParams) {
                    val containerParams = adTextContainer.getLayoutParams() as ConstraintLayout.LayoutParams
                    containerParams.topToTop = R.id.ads_media_view_layout
                    containerParams.endToEnd = R.id.ads_media_view_layout
                    // The tag is tied to the media container through topToTop and endToEnd, and
                    // startToEnd is unset with -1. Each side then gets the tag margin.
                    containerParams.startToEnd = -1

                    // Example: a tag margin of 8px puts the tag 8px in from the top and end edges
                    // of the media container, over the media.
                    val tagMargin = adTextContainer.resources.getDimensionPixelOffset(R.dimen.promotion_native_ads_tag_margin)
                    containerParams.setMargins(tagMargin, tagMargin, tagMargin, tagMargin)
                    adTextContainer.setLayoutParams(containerParams)
                }

                // The headline starts after the media container, beside it.
                headlineView?.let {
                    if (it.getLayoutParams() is ConstraintLayout.LayoutParams) {
                        val headlineParams = it.getLayoutParams() as ConstraintLayout.LayoutParams
                        headlineParams.startToEnd = R.id.ads_media_view_layout
                        it.setLayoutParams(headlineParams)
                    }
                }
            } else {
                if (mediaViewContainer != null) {
                    // GONE, unlike INVISIBLE in the base class, so the container takes no space
                    // and views constrained to it move into its place.
                    mediaViewContainer.visibility = View.GONE
                }

                if (adTextContainer.getLayoutParams() is ConstraintLayout.LayoutParams) {
                    val containerParams2 = adTextContainer.getLayoutParams() as ConstraintLayout.LayoutParams
                    // Without media the tag aligns its top with the headline and its start with
                    // the collapsed media container, with zero margins. The headline then starts
                    // after the tag, so the tag leads the headline line.
                    containerParams2.topToTop = R.id.ads_headline_text_view
                    containerParams2.startToEnd = R.id.ads_media_view_layout
                    containerParams2.endToEnd = -1
                    containerParams2.setMargins(0, 0, 0, 0)
                    adTextContainer.setLayoutParams(containerParams2)
                }

                headlineView?.let {
                    if (it.getLayoutParams() is ConstraintLayout.LayoutParams) {
                        val headlineParams = it.getLayoutParams() as ConstraintLayout.LayoutParams
                        headlineParams.startToEnd = R.id.ads_text_view
                        it.setLayoutParams(headlineParams)
                    }
                }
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

        // Must stay last, after every asset view is registered and filled.
        adView.setNativeAd(adInfo)
    }
}

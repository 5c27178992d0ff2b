/*
 * Robolectric tests that drive AdsHelper's interstitial, banner, app-open, native and rewarded
 * paths against AdsTestApplication, which records every unit key the ad code asks for and can hand
 * back empty keys or report ads as off. Each test triggers a path, idles the main looper so posted
 * work runs, and then checks two things: the exact order of `askedKeys`, and that views and
 * callbacks stay empty when no ad arrives. The helper and the application's lists are the state
 * the calls share.
 */
package ads2

import adcore.AdLoadCallback
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import com.fenvaro.promotion.ads.helper.AdsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import promotion.AdLoadListener
import promotion.AdsChecker
import task.Job
import promotion.PromotionConfig

@RunWith(RobolectricTestRunner::class)
@Config(application = AdsTestApplication::class)
class AdSlotsTest {
    /**
     * Robolectric builds a fresh application for each test, so `askedKeys` starts empty in every
     * test and exact-list assertions hold.
     */
    private val app = RuntimeEnvironment.getApplication() as AdsTestApplication
    private val helper = AdsHelper.getInstance(app)

    /**
     * Runs every task queued on the paused main looper, so work the ad code posts there happens
     * before the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * `setup()` takes the activity through create, start and resume to visible, the state a screen
     * showing ads is in.
     */
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun anInterstitialWithNoAdLetsTheFlowGoOnAndTriesEachTier() {
        val steps = mutableListOf<String>()
        val config = object : PromotionConfig {
            override fun onClosed() { steps.add("closed") }
            override fun onComplete() { steps.add("complete") }
        }

        val activity = activity()
        // With no ad loaded, each call returns false.
        assertFalse(helper.showInterstitialAd(activity, "", config))
        assertFalse(helper.tryShowAd(activity, "", config))
        idle()

        // high, common, then low unit of the interstitial; the second ask waits for the first load
        assertEquals(listOf(5326, 5325, 5324), app.askedKeys)
        // Neither `onClosed` nor `onComplete` is called when no ad comes back.
        assertEquals(emptyList<String>(), steps)
        // the failed load is over, so the next ask loads again
        assertFalse(helper.showInterstitialAd(activity, "", null))
        // Index 3 is the first key of the new round; only it is checked, since the rest of that
        // round may still be recording.
        assertEquals(5326, app.askedKeys[3])
    }

    @Test
    fun aBannerWithNoAdLeavesItsContainerEmpty() {
        val activity = activity()
        val container = FrameLayout(activity)
        // The container starts with a child, so its empty `childCount` below shows the banner path
        // cleared it.
        container.addView(FrameLayout(activity))
        val editorBanner = FrameLayout(activity)
        val loaded = mutableListOf<Any>()
        val listener = object : AdLoadListener {
            override fun shouldShowAd() = true
            override fun onAdLoaded(ad: Any) { loaded.add(ad) }
            override fun onAdClosed() {}
            override fun onAdClick(url: String) {}
        }

        helper.showBannerAd(activity, container)
        idle()
        helper.loadBannerAd(activity, editorBanner, "", -1, listener)
        idle()

        // Each banner call asks the same three keys in the same order, so two calls record six.
        assertEquals(listOf(5317, 5316, 5315, 5317, 5316, 5315), app.askedKeys)
        assertEquals(0, container.childCount)
        assertEquals(0, editorBanner.childCount)
        assertEquals(emptyList<Any>(), loaded)
    }

    @Test
    fun comingBackToTheAppAsksForTheAppOpenAdUnlessTheUserWasSentOut() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // Pauses, stops, restarts and resumes the same activity, the cycle of leaving the app and
        // coming back; `idle()` then runs what the return posted.
        val leaveAndComeBack = {
            controller.pause().stop()
            controller.restart().resume()
            idle()
        }
        leaveAndComeBack()
        assertEquals(listOf(5320, 5319, 5318), app.askedKeys)

        // Cleared so the final assertion sees only keys from the next two returns.
        app.askedKeys.clear()
        // With `adsFlag` false the return asks for nothing; it is set back to true before the next
        // return.
        helper.adsFlag = false
        leaveAndComeBack()
        helper.adsFlag = true
        // `cameraLaunched` skips the app-open ask for one return and is reset to false by it, as
        // the last assertion checks.
        helper.cameraLaunched = true
        leaveAndComeBack()
        assertEquals(emptyList<Int>(), app.askedKeys)
        assertFalse(helper.cameraLaunched)
    }

    @Test
    fun aNativeAdWithNoFillTellsItsListenerAndLeavesTheGridAsItWas() {
        val activity = activity()
        val cell = FrameLayout(activity)
        val events = mutableListOf<String>()
        val listener = object : AdsHelper.NativeAdCallback {
            override fun onAdLoaded(ad: Job?) { events.add("loaded $ad") }
            override fun onAdFailed(error: String) { events.add("failed") }
            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun shouldShowAd() = true
        }

        // as the save screen asks: each registered source in turn, then the failure
        helper.loadBanner(activity, helper.adSources.listIterator(), cell, 302, "", 1, 0, listener)
        // Each source's failure passes on to the next: one key per registered source, then a
        // single "failed" and no child added to the cell.
        idle()
        assertEquals(listOf(6319, 6320, 6318), app.askedKeys)
        assertEquals(listOf("failed"), events)
        assertEquals(0, cell.childCount)

        // With `shouldShowAds()` false, `loadBanner` answers `onAdLoaded(null)` at once; the
        // assertion runs without idling, so that answer is synchronous.
        app.adsShown = false
        helper.loadBanner(activity, helper.adSources.listIterator(), cell, 302, "", 1, 0, listener)
        assertEquals(listOf("failed", "loaded null"), events)
    }

    @Test
    fun removedAdsAreNeverAskedFor() {
        // `commit()` writes the preference before the calls below, and none of those three calls
        // asks for a key.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(AdsChecker.KEY_REMOVE_ADS, true).commit()
        val activity = activity()
        val container = FrameLayout(activity)

        assertFalse(helper.showInterstitialAd(activity, "", null))
        helper.showBannerAd(activity, container)
        helper.initAds(activity)
        idle()

        assertEquals(emptyList<Int>(), app.askedKeys)
    }

    @Test
    fun emptyUnitKeysEndTheLoadWithAFailure() {
        // Makes `getAdsKey` return an empty string for every id.
        app.keysGiven = false
        val failures = mutableListOf<String>()
        val provider = RewardedAdProvider()

        // No idle follows, so all three asks and the single failure happen synchronously inside
        // `load`.
        provider.load(app, 0, object : AdLoadCallback<Unit> {
            override fun onFailed(error: String) { failures.add(error) }
        })

        assertEquals(listOf(5323, 5322, 5321), app.askedKeys)
        assertEquals(listOf("AdUnitId is empty"), failures)
        assertFalse(provider.isLoaded())
        assertFalse(provider.isReady())
    }
}

/*
 * A test application that builds one ad module, holding a provider group under key 1 with banner,
 * interstitial, native, rewarded and app-open providers under keys 100 to 104. Every unit-key
 * lookup passes through `getAdsKey`, which records the id. Two switches shape the answers:
 * `keysGiven` decides whether that lookup returns the real key or an empty string, and `adsShown`
 * answers `shouldShowAds`.
 */
package ads2

import ads5.AdsModule
import app.pool.ModuleRegistry
import net.fenvaro.android.xmlparser.application.AbstractApplication
import provider.DefaultAdProviderGroup
import provider.NativeAdProvider

/**
 * The application's ad module as CApplication.createModules builds it (its providers only), with
 * a record of the unit keys that the ad code asks for.
 */
class AdsTestApplication : AbstractApplication() {
    /**
     * Ids in the order they were asked; duplicates are kept, so repeated rounds show up.
     */
    val askedKeys = mutableListOf<Int>()
    var keysGiven = true
    var adsShown = true

    override fun onPromotionReady() {}

    override fun onBeforeInit() {}

    override fun onAfterInit() {}

    override fun createModules(): List<ModuleRegistry> {
        val adsModule = AdsModule()
        val providerGroup = DefaultAdProviderGroup()
        providerGroup.items.put(100, BannerAdProvider())
        providerGroup.items.put(101, InterstitialAdProvider())
        providerGroup.items.put(102, NativeAdProvider())
        providerGroup.items.put(103, RewardedAdProvider())
        providerGroup.items.put(104, AppOpenAdProvider())
        adsModule.items.put(1, providerGroup)
        return listOf(adsModule)
    }

    override fun shouldShowAds() = adsShown

    /**
     * The id is recorded before the key is chosen, so even lookups answered with an empty string
     * are counted.
     */
    override fun getAdsKey(channel: Int, id: Int): String {
        askedKeys.add(id)
        return if (keysGiven) super.getAdsKey(channel, id) else ""
    }
}

package adcore

/**
 * What the application tells the ad code: whether ads may show, the unit key for a channel and
 * slot, and its one-time ad setup.
 */
interface AdStateProvider {
    fun shouldShowAds(): Boolean

    fun getAdsKey(channel: Int, id: Int): String

    fun initialize()

    fun isDebugMode(): Boolean
}

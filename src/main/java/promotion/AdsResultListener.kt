package promotion

/**
 * Receives the gift list that AdsChecker.requestGiftList asked for, on the main thread.
 */
interface AdsResultListener {
    /**
     * AdsChecker does not read the returned value.
     */
    fun onAdsResult(result: ArrayList<GiftItem>): Boolean
}

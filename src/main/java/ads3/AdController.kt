package ads3

/**
 * Base interface for the ad controllers.
 */
interface AdController {
    /**
     * Every controller implements this. NativeAdLoader makes it a final no-op.
     */
    fun clear()
}

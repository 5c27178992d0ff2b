package adcore

/**
 * Told when an ad view could not be loaded into its group.
 */
interface AdViewLoadCallback {
    fun onError(error: String)
}

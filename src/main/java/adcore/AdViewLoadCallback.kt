package adcore

/**
 * Told when an ad view could not be loaded into its group, and when the user closes it.
 */
interface AdViewLoadCallback {
    fun onError(error: String)

    fun onAction()
}

package adcore

/**
 * Tells the asker how a load ended: onSuccess with the result, or onFailed with the reason once
 * every tier has failed.
 */
interface AdLoadCallback<T> {
    fun onSuccess(result: T) {}

    fun onFailed(error: String) {}
}

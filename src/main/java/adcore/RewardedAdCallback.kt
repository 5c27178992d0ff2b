package adcore

/**
 * The load callback of a rewarded controller.
 */
interface RewardedAdCallback : AdLoadCallback<Unit>

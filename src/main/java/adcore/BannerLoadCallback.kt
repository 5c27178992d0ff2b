package adcore

/**
 * The load callback of a banner controller.
 */
interface BannerLoadCallback : AdLoadCallback<Unit>

package adcore

/**
 * The load callback of a native controller.
 */
interface NativeLoadCallback : AdViewLoadCallback

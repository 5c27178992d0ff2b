package player

/**
 * Hears the shared video player (PlayerController) on the main thread.
 */
interface PlayerListener {
    /** The data source is prepared; the player may start. */
    fun onPrepared()

    /** Setting the source, preparing or reading the position failed: type 0 I/O, 1 illegal state. */
    fun onError(type: Int)

    fun onCompletion()

    /** The playing position and the length, in ms, while the video plays. */
    fun onProgress(positionMs: Int, durationMs: Int)
}

package app.gallery.listener

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * What a page of the detail viewer (app.detail.DetailPageFragment) tells its detail screen, and
 * asks it: taps, loads, video playback and the screen's state.
 */
interface GalleryActionHandler {
    /** The page's video was paused. */
    fun onVideoPaused()

    /** True while the screen handles taps itself (onTapHandled) instead of toggling fullscreen. */
    fun interceptsTap(): Boolean

    /** The page was tapped. */
    fun onViewTap()

    /** The page's picture is loaded (or failed to load), so it can take part in a transition. */
    fun onMediaLoaded(mediaItem: MediaItem)

    fun isFullscreen(): Boolean

    /** The device's performance class (performance.DevicePerformance.level). */
    fun getPerformanceLevel(): Int

    fun onContentSizeChanged(currentWidth: Int, currentHeight: Int)

    fun onVideoStarted()

    fun onVideoCompleted()

    fun onVideoProgress(currentMs: Long, durationMs: Long)

    /** The page's video stopped: it failed or its page let it go. */
    fun onVideoStopped()

    /** True in the picker's preview. */
    fun isSelectMode(): Boolean
}

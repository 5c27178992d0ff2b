package com.fenvaro.photos.gallery.simple.widget.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import player.PlayerListener

/**
 * The video of a detail page. It plays on the app's one PlayerController, which it takes over in
 * openVideo; the page hears the player through playerListener while this view holds it.
 */
class DetailVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextureView(context, attrs), TextureView.SurfaceTextureListener, PlayerListener {

    val player: PlayerController = PlayerController.getInstance(context.applicationContext)

    var videoUri: Uri? = null

    /** In the picker's preview the clip loops, as that screen has no control to play it again. */
    var selectMode = false

    var playerListener: PlayerListener? = null

    private var surface: Surface? = null
    private var openPending = false
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        surfaceTextureListener = this
    }

    /** The video's size in px, so the view keeps its aspect; 0 fills the space given. */
    fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    /**
     * Plays videoUri on the shared player. Before the view's surface exists the call waits for
     * it.
     */
    fun openVideo() {
        val target = surface
        if (target == null) {
            openPending = true
            return
        }
        openPending = false
        player.listener = this
        player.mediaUri = videoUri
        player.looping = selectMode
        // The source goes first: setting it resets the player, which lets go of its surface.
        player.mPlayerHandler.sendEmptyMessage(1)
        player.mPlayerHandler.obtainMessage(8, target).sendToTarget()
        player.mPlayerHandler.sendEmptyMessage(2)
    }

    /** Pauses the player if this view holds it; returns whether it did. */
    fun pause(): Boolean {
        if (player.listener !== this) {
            return false
        }
        player.mPlayerHandler.sendEmptyMessage(4)
        return true
    }

    /** Plays on from where the video was paused; a video that this view does not hold is opened. */
    fun resume() {
        if (player.listener !== this) {
            openVideo()
            return
        }
        player.mPlayerHandler.sendEmptyMessage(3)
    }

    /** Moves the video to fraction (0 to 1) of its length, if this view holds the player. */
    fun seekTo(fraction: Float) {
        if (player.listener === this) {
            player.mPlayerHandler.obtainMessage(7, fraction).sendToTarget()
        }
    }

    /** Whether the video starts again by itself at its end (while a drag holds the page, say). */
    fun setLoop(loop: Boolean) {
        player.looping = loop
        if (player.listener === this) {
            player.mPlayerHandler.sendEmptyMessage(16)
        }
    }

    /** True once this view's video has played to its end. */
    fun isPlaybackCompleted(): Boolean = player.listener === this && player.state == 7

    override fun onPrepared() {
        player.mPlayerHandler.sendEmptyMessage(3)
        playerListener?.onPrepared()
    }

    override fun onError(type: Int) {
        playerListener?.onError(type)
    }

    override fun onCompletion() {
        playerListener?.onCompletion()
    }

    override fun onProgress(positionMs: Int, durationMs: Int) {
        playerListener?.onProgress(positionMs, durationMs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (videoWidth <= 0 || videoHeight <= 0 || measuredWidth == 0 || measuredHeight == 0) {
            return
        }
        // Fits the video inside the space given. Example: a 1920x1080 video in 1080x2000 gives
        // 1080x607.
        if (measuredWidth.toLong() * videoHeight > measuredHeight.toLong() * videoWidth) {
            setMeasuredDimension(measuredHeight * videoWidth / videoHeight, measuredHeight)
        } else {
            setMeasuredDimension(measuredWidth, measuredWidth * videoHeight / videoWidth)
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        if (openPending) {
            openVideo()
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // A player still playing here would draw into a released surface.
        if (player.listener === this) {
            player.listener = null
            player.resetPlayer()
        }
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}

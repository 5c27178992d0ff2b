package app.detail

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.gallery.listener.GalleryActionHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.simple.widget.video.DetailVideoView
import player.PlayerListener

/**
 * One page of the detail viewer: an image page shows the picture, a video page shows the video's
 * frame and plays it when the detail screen asks. The page's root is tagged with the media id and
 * its image carries the id as transition name, as the grid's cell does.
 */
class DetailPageFragment : Fragment(), PlayerListener {

    lateinit var mediaItem: MediaItem
    var actionHandler: GalleryActionHandler? = null
    var dismissListener: DismissFrameLayout.DragListener? = null

    lateinit var imageView: ImageView

    /** Null on an image page. */
    var videoView: DetailVideoView? = null

    /** Set when the detail screen asks this page's video to play; videoEnded once it completed. */
    var videoStarted = false
    var videoEnded = false

    private var imageShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaItem = requireArguments().getParcelable(ARGS_ITEM)!!
        // A page that the fragment manager restored was not made by the adapter, so it takes the
        // hooks of the detail screen that holds it.
        (parentFragment as? DetailBaseFragment)?.let { host ->
            if (actionHandler == null) actionHandler = host.callbacks
            if (dismissListener == null) dismissListener = host.dismissListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = if (mediaItem is VideoItem) R.layout.fragment_detail_page_video else R.layout.fragment_detail_page_image
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.tag = mediaItem.mediaId
        (view as DismissFrameLayout).callback = dismissListener
        imageView = view.findViewById(R.id.iv_image)
        imageView.transitionName = mediaItem.mediaId.toString()
        imageView.setOnClickListener { actionHandler?.onViewTap() }
        videoView = view.findViewById<DetailVideoView?>(R.id.detail_video_view)?.apply {
            playerListener = this@DetailPageFragment
            setVideoSize(mediaItem.width, mediaItem.height)
            setOnClickListener { actionHandler?.onViewTap() }
        }
        loadImage()
    }

    /**
     * The page's picture is on screen (the enter transition ended, or the page became current):
     * a GIF, shown as a still until now, starts to move.
     */
    fun onImageShown() {
        if (imageShown) {
            return
        }
        imageShown = true
        if (isGif() && view != null) {
            loadImage()
        }
    }

    /** Pauses this page's video; returns whether it was this page's video that played. */
    fun pause(): Boolean = videoView?.pause() == true

    /** Plays this page's video on from where it was paused. */
    fun resume() {
        videoView?.resume()
    }

    /** Moves this page's video to fraction (0 to 1) of its length. */
    fun seekTo(fraction: Float) {
        videoView?.seekTo(fraction)
    }

    override fun onPause() {
        super.onPause()
        if (videoStarted && !videoEnded && videoView?.pause() == true) {
            actionHandler?.onVideoPaused()
        }
    }

    private fun isGif() = TextUtils.equals(mediaItem.mimeType2, "image/gif")

    /** Low-end devices (performance level 0) decode pictures in half the memory. */
    private fun loadImage() {
        val format = if ((actionHandler?.getPerformanceLevel() ?: 0) > 0) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565
        if (isGif() && !imageShown) {
            Glide.with(this).asBitmap().load(mediaItem.queryUri).format(format).dontAnimate()
                .listener(stillListener).into(imageView)
        } else {
            Glide.with(this).load(mediaItem.queryUri).format(format).dontAnimate()
                .listener(loadListener).into(imageView)
        }
    }

    // A failed load also counts as loaded, so that a postponed enter transition still starts.
    private fun <T : Any> loadedListener() = object : RequestListener<T> {
        override fun onResourceReady(resource: T, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            actionHandler?.onMediaLoaded(mediaItem)
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
            actionHandler?.onMediaLoaded(mediaItem)
            return false
        }
    }

    private val loadListener = loadedListener<Drawable>()

    private val stillListener = loadedListener<Bitmap>()

    override fun onPrepared() {
        imageView.isVisible = false
        actionHandler?.onVideoStarted()
    }

    override fun onError(type: Int) {
        videoStarted = false
        imageView.isVisible = true
        actionHandler?.onVideoStopped()
    }

    override fun onCompletion() {
        videoEnded = true
        actionHandler?.onVideoCompleted()
    }

    override fun onProgress(positionMs: Int, durationMs: Int) {
        actionHandler?.onVideoProgress(positionMs.toLong(), durationMs.toLong())
    }

    companion object {
        private const val ARGS_ITEM = "args-page-item"

        fun newInstance(item: MediaItem): DetailPageFragment {
            val fragment = DetailPageFragment()
            fragment.arguments = Bundle().apply { putParcelable(ARGS_ITEM, item) }
            return fragment
        }
    }
}

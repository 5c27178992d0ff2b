/*
 * Shows one camera photo or video in a detail screen with a toolbar, a bottom action bar, a play
 * button, a mute button and a scrolling thumbnail strip that acts as the video timeline. onAttach
 * reads the mute preference, and setupContentViews then binds the views and routes their events to
 * small listener objects that hold this fragment. onMediaChanged resets the playback flags and
 * sizes the strip for the new item, and the playback callbacks move the time text and the strip.
 * Under scoped storage, delete and rename first ask for write access with request codes 2 and 3.
 * onActivityResult then finishes them through the shared view model, and rename keeps its
 * arguments in fields until that result arrives.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.camera.callbacks.MenuAndFilterHandler
import app.detail.DetailBaseFragment
import app.detail2.MuteToggleListener
import app.detail2.VideoThumbnailSizeListener
import app.detail2.VideoTimelineScrollListener
import app.detail2.VideoTouchListener
import app.gallery.listener.MediaSelectListener
import app.gallery.listener.ViewActionListener
import app.gallery.listeners.ActionClickListener
import app.gallery.listeners.ToggleClickListener
import app.pinyin.DateFormatter
import app.pinyin.StoragePaths
import app.security.SecurePreferences
import dialog.confirmDelete
import gallery.createPopupContext
import gallery.deleteMediaItems
import gallery.editMedia
import gallery.requestWriteAccess
import gallery.shareMedia
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView
import promotion.AdsChecker
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promotion.ConnectivityChecker
import promotion.FeatureGate
import simple.viewmodel.SimpleDetailViewModel

/**
 * currentItem and fullscreen are not declared in this class or its empty companion, so they come
 * from DetailBaseFragment, as do the playback callbacks overridden here.
 */
class CameraDetailFragment : DetailBaseFragment() {
    /**
     * activityViewModels scopes the view model to the host activity, so it is shared with other
     * fragments of that activity.
     */
    val viewModel: SimpleDetailViewModel by activityViewModels()

    lateinit var toolbar: Toolbar
    lateinit var titleView: TextView
    lateinit var subtitleView: TextView

    lateinit var bottomControlBar: DetailBottomControlBar
    lateinit var playButton: AppCompatImageView

    lateinit var videoProgressLayout: ViewGroup
    lateinit var videoTotalTimeView: TextView
    /**
     * Milliseconds: it is divided by 1000 to get seconds for the thumbnail count and multiplied by
     * 1000 when passed to loadThumbnails.
     */
    var videoDuration: Long = 0
    var isPlaying = false

    lateinit var videoCurrentTimeView: TextView
    lateinit var videoThumbView: VideoThumbnailView
    lateinit var videoTimeLayout: View
    var isUserSeeking = false
    /**
     * Pixel width of the whole strip, item width times thumbnail count; onPlaybackProgress scales
     * it by the played fraction.
     */
    var totalThumbWidth = 0

    /**
     * Set only by RenameAction under scoped storage, and read when the request code 3 result
     * arrives, so both must be set before that result is handled.
     */
    lateinit var newItemName: String
    lateinit var newItemPath: String

    /**
     * Both flags are reset on every media change; isPlayerReady becomes true again in
     * applyFullscreenState.
     */
    var isPaused = false
    var isPlayerReady = false

    lateinit var settings: SecurePreferences

    lateinit var muteButton: AppCompatImageView
    /**
     * Read from preferences in onAttach, with true (muted) when no value is stored.
     */
    var isVideoMuted = false

    /**
     * Created once per fragment and handed to views and view model calls, so each keeps a
     * reference to this fragment.
     */
    val mediaChangeListener = MediaChangeListener(this)
    val bottomBarCallback = BottomBarCallback()
    val moreMenuListener = MenuAndFilterHandler(this)


    override fun getLayoutId2(): Int = R.layout.fragment_detail_camera_simple

    override fun getToolbarContainer(): ViewGroup = toolbar

    override fun getExtraBannerContainer(): ViewGroup? = bottomControlBar

    override fun useSharedElement(): Boolean = false

    override fun canDismissOnDrag(): Boolean = false

    override fun setupContentViews(rootView: View) {
        toolbar = rootView.findViewById(R.id.camera_simple_detail_toolbar)
        toolbar.setNavigationOnClickListener(ActionClickListener(this, 1))
        // The gift item is wired only when the feature gate is on and ads are not removed;
        // otherwise it is left as the menu inflated it.
        if (FeatureGate.isEnabled(toolbar.context) && !AdsChecker.isAdsRemoved()) {
            activity?.let { activity ->
                toolbar.menu.findItem(R.id.ml_menu_gift).let { item ->
                    val giftSwitchView = item.actionView as GiftSwitchView
                    // Registering the gift view as a lifecycle observer lets it follow this
                    // fragment's lifecycle.
                    lifecycle.addObserver(giftSwitchView)
                    AdsChecker.bindGiftView(
                        activity,
                        giftSwitchView,
                        item
                    )
                    // Connectivity is checked once, at view setup, and not again afterwards.
                    item.isVisible = ConnectivityChecker.isConnected()
                }
            }
        }

        titleView = rootView.findViewById(R.id.tv_title)
        subtitleView = rootView.findViewById(R.id.tv_subtitle)

        bottomControlBar = rootView.findViewById(R.id.camera_simple_detail_bottom_bar)
        bottomControlBar.setMCallback(bottomBarCallback)

        playButton = rootView.findViewById(R.id.camera_simple_detail_play_btn)
        playButton.setOnClickListener(ToggleClickListener(this, 1))

        videoProgressLayout = rootView.findViewById(R.id.video_progress_layout)
        videoTotalTimeView = rootView.findViewById(R.id.video_progress_total_time)
        videoCurrentTimeView = rootView.findViewById(R.id.video_progress_current_time)
        videoThumbView = rootView.findViewById(R.id.video_thumb_list)
        videoTimeLayout = rootView.findViewById(R.id.video_time_layout)

        // The strip reports item width changes, touches and scrolling back to this fragment
        // through these listeners.
        videoThumbView.setMItemWidthChangeListener(VideoThumbnailSizeListener(this))
        videoThumbView.setOnTouchListener(VideoTouchListener(this))
        videoThumbView.J(VideoTimelineScrollListener(this))

        muteButton = rootView.findViewById(R.id.cgallery_detail_video_mute)
        // Selected means sound on, so the button shows the opposite of the muted flag; the shared
        // PlayerController is then set to the same state.
        muteButton.isSelected = !isVideoMuted
        val playerController = PlayerController.getInstance(muteButton.context)
        playerController.setMuted(isVideoMuted)
        muteButton.setOnClickListener (MuteToggleListener(this, playerController))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed requests are ignored, and nothing runs when there is no current
        // item.
        if (resultCode == Activity.RESULT_OK) {
            currentItem?.let { item ->
                when (requestCode) {
                    // Code 2 comes from deleteMediaItems in onDeleteClicked; once the system
                    // grants access, the item is marked trashed.
                    2 -> {
                        if (StoragePaths.isScopedStorage()) {
                            viewModel.markMediaTrashed(mutableListOf(item))
                        }
                    }

                    // Code 3 comes from RenameAction, which saved the new name and path before
                    // asking for access.
                    3 -> {
                        viewModel.renameItem(
                            item,
                            newItemName,
                            newItemPath,
                            mediaChangeListener
                        )
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        settings = SecurePreferences(context)
        // Runs before setupContentViews uses isVideoMuted, so the button and the player start with
        // the stored setting.
        isVideoMuted = settings.preferences.getBoolean("key-video-play-mute", true)
    }

    override fun onMediaChanged(newItem: MediaItem?) {
        // Flags are reset even when newItem is null; views change only for a non-null item.
        isPaused = true
        isPlayerReady = false
        if (newItem != null) {
            // post defers the text update to the title view's message queue.
            titleView.post {
                titleView.text = newItem.fileName
            }

            // The play controls show only for a video outside fullscreen; photos always hide them.
            if (newItem is VideoItem && !fullscreen) {
                playButton.visibility = View.VISIBLE
                videoProgressLayout.visibility = View.VISIBLE
            } else {
                playButton.visibility = View.GONE
                videoProgressLayout.visibility = View.GONE
            }
            if (newItem is VideoItem) {
                videoDuration = newItem.duration
                playButton.isSelected = false
                videoTotalTimeView.text = DateFormatter.formatDuration(videoDuration)
                videoCurrentTimeView.text = DateFormatter.formatDuration(0)
                // one thumbnail per two seconds of video, between 1 and 20
                val videoSeconds = (videoDuration / 1000) / 2
                // Integer division on Long: 45 s gives 45000/1000=45, then 45/2=22, capped to 20;
                // 7 s gives 3; 1.5 s gives 1/2=0, which becomes 1.
                val videoThumbCount = when {
                    videoSeconds >= 20 -> 20
                    videoSeconds > 0 -> videoSeconds.toInt()
                    else -> 1
                }
                totalThumbWidth = videoThumbView.getMItemWidth() * videoThumbCount
                // With no query URI, the count and strip width are still set but no thumbnails are
                // loaded.
                newItem.queryUri?.let { uri ->
                    videoThumbView.loadThumbnails(uri, videoDuration * 1000, videoThumbCount)
                }
            }
        }
    }

    override fun onPlaybackResumed() {
        playButton.isSelected = true
        isPaused = false
        if (!fullscreen) {
            // If playback started outside fullscreen, fullscreen is applied 2000 ms later on the
            // play button's handler, which hides the play controls.
            playButton.postDelayed({
                applyFullscreenState(fullscreen = true)
            }, 2000)
        }
    }

    override fun onPlaybackPaused() {
        playButton.isSelected = false
        isPaused = true
    }

    override fun onPlaybackStopped() {
        isPaused = true
        playButton.isSelected = false
        videoCurrentTimeView.text = DateFormatter.formatDuration(0)
        videoThumbView.U0(0)
    }

    /**
     * Maps the played fraction to a strip position. With totalThumbWidth 2000, half-screen width
     * 540 and item width 100: current 3000 of 12000 gives 500, within 540, so index 0 and offset
     * 500. Current 6000 of 12000 gives 1000, so (1000-540)/100 = 4, plus 1, is index 5, with
     * offset 460 % 100 = 60.
     */
    override fun onPlaybackProgress(current: Long, total: Long) {
        videoCurrentTimeView.text = DateFormatter.formatDuration(current)
        val layoutManager = videoThumbView.layoutManager as LinearLayoutManager
        val scrollOffset = totalThumbWidth * (current * 1.0f / total)
        val index: Int
        val offset = if (scrollOffset <= videoThumbView.getMHalfScreenWidth()) {
            index = 0
            scrollOffset
        } else {
            index =
                ((scrollOffset - videoThumbView.getMHalfScreenWidth()) / videoThumbView.getMItemWidth()).toInt() + 1
            (scrollOffset - videoThumbView.getMHalfScreenWidth()) % videoThumbView.getMItemWidth()
        }
        // The negated offset and the index are passed to the layout manager's u1.
        layoutManager.u1(index, -offset.toInt())
    }

    override fun onPlaybackCompleted() {
        // On completion the total duration is shown again.
        videoTotalTimeView.text = DateFormatter.formatDuration(videoDuration)
    }


    override fun applyFullscreenState(fullscreen: Boolean) {
        super.applyFullscreenState(fullscreen)
        // Every fullscreen change marks the player ready, whatever the item type.
        isPlayerReady = true

        currentItem?.let { item ->
            if (item is VideoItem) {
                playButton.visibility = if (!fullscreen) View.VISIBLE else View.GONE
                videoProgressLayout.visibility = if (!fullscreen) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Receives the renamed item from viewModel.renameItem.
     */
    class MediaChangeListener(private val fragment: CameraDetailFragment) :
        MediaSelectListener {
        override fun onItemSelected(item: MediaItem) {
            fragment.currentItem?.let { current ->
                if (current.mediaId == item.mediaId) {
                    current.path2 = item.path2
                    current.fileName = item.fileName
                }
            }
        }
    }


    /**
     * A function object that takes the new name and path. Under scoped storage it stores them and
     * asks for write access with code 3, so the rename happens in onActivityResult; otherwise it
     * renames at once.
     */
    inner class RenameAction(private val item: MediaItem) :
        (String, String) -> Unit {
        override fun invoke(p1: String, p2: String) {
            val list = mutableListOf(item)
            if (StoragePaths.isScopedStorage()) {
                newItemName = p1
                newItemPath = p2
                requestWriteAccess(this@CameraDetailFragment, list, 3)
            } else viewModel.renameItem(item, p1, p2, mediaChangeListener)

        }
    }


    inner class BottomBarCallback : ViewActionListener {
        /**
         * Deletion needs the confirm dialog first. Under scoped storage it goes through a system
         * request with code 2, which onActivityResult turns into trashing; otherwise the item is
         * deleted for good at once.
         */
        override fun onDeleteClicked() {
            context?.let { ctx ->
                confirmDelete(ctx, false) { _ ->
                    currentItem?.let {
                        val list = mutableListOf(it)
                        if (StoragePaths.isScopedStorage()) {
                            deleteMediaItems(this@CameraDetailFragment, list, 2)
                        } else {
                            viewModel.deleteMediaForever(list)
                        }
                    }
                }
            }
        }

        override fun onMoreClicked(anchor: View) {
            activity?.let { activity ->
                PopupMenu(createPopupContext(activity), anchor).apply {
                    inflate(R.menu.menu_camera_simple_detail_more)
                    setOnMenuItemClickListener(moreMenuListener)
                    show()
                }
            }
        }

        override fun onEditClicked() {
            currentItem?.let {
                editMedia(this@CameraDetailFragment, it)
            }
        }

        override fun onShareClicked() {
            context?.let { ctx ->
                currentItem?.let {
                    shareMedia(
                        this@CameraDetailFragment,
                        it.getThumbUri(ctx),
                        it.mimeType2
                    )
                }
            }
        }

        override fun onPlayerRelease() {}

        override fun onSeekStateChanged(isSeeking: Boolean) {}

        override fun onPlayClicked() {

        }

        override fun onPlayerPause() {

        }
    }

    companion object
}

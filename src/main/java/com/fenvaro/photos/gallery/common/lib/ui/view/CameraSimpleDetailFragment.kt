/*
 * Shows one camera photo or video full-screen, with a toolbar title, a bottom bar for delete,
 * share, edit and more, and a play button with time labels for videos. Page changes, playback
 * callbacks and fullscreen changes all update the shared flags isPaused and isHidden. A delayed
 * PlaybackHideRunnable reads those flags to decide whether to hide the video controls. On scoped
 * storage, rename and trash first ask for write access and finish in onActivityResult, which acts
 * on whatever item is current at that moment.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import promotion.AdsChecker
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import app.detail.DetailBaseFragment
import app.gallery.ui3.RenameDialogHelper
import app.ui.gallery.createPopupContext
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.editMedia
import app.ui.gallery.requestWriteAccess
import app.ui.gallery.shareMedia
import promotion.FeatureGate
import app.gallery.listener.MediaSelectListener
import app.gallery.listener.ViewActionListener
import menu.MoreMenuListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import app.pinyin.DateFormatter
import app.pinyin.StoragePaths
import simple.viewmodel.SimpleDetailViewModel

class CameraSimpleDetailFragment : DetailBaseFragment() {

    companion object {
        // Request codes for the write-access prompts on scoped storage
        private const val REQUEST_TRASH = 2
        private const val REQUEST_RENAME = 3
    }

    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var bottomControlBar: DetailBottomControlBar
    private lateinit var playButton: AppCompatImageView
    private lateinit var videoProgressLayout: ViewGroup
    private lateinit var videoCurrentTimeView: TextView
    private lateinit var videoTotalTimeView: TextView

    /**
     * Scoped to the host activity, so it is shared with other fragments of the same activity.
     */
    private val viewModel: SimpleDetailViewModel by activityViewModels()

    /**
     * True whenever the video is not playing; PlaybackHideRunnable checks it so controls stay
     * visible while paused.
     */
    private var isPaused = false
    private var isHidden = false
    /**
     * Cached from the current VideoItem so onPlaybackCompleted can restore the total-time label.
     */
    private var videoDuration = 0L
    /**
     * Assigned only by RenameListener on scoped storage, just before the write-access request
     * whose REQUEST_RENAME result reads them; reading them before any rename would throw.
     */
    private lateinit var newItemName: String
    private lateinit var newItemPath: String

    override fun getLayoutId(): Int = R.layout.fragment_detail_camera_simple
    override fun getToolbarContainer(): ViewGroup = toolbar
    override fun getExtraBannerContainer(): ViewGroup = bottomControlBar
    // Opens with no shared-element transition (the rule DetailBaseFragment held as a type check)
    override fun useSharedElement(): Boolean = false

    /**
     * For a video, the play button and progress row are shown outside fullscreen and removed in
     * it; other items only get the flag update.
     */
    override fun applyFullscreenState(fullscreen: Boolean) {
        super.applyFullscreenState(fullscreen)
        // Marking the controls hidden in fullscreen makes any pending hide runnable do nothing.
        isHidden = fullscreen
        val item = getCurrentItem2() ?: return
        if (item is VideoItem) {
            val showControls = !fullscreen
            playButton.visibility = if (showControls) View.VISIBLE else View.GONE
            videoProgressLayout.visibility = if (showControls) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only RESULT_OK results act, and they use the item current when the result arrives, not the
     * one current when the request was made.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val item = getCurrentItem2() ?: return
            when (requestCode) {
                REQUEST_TRASH -> {
                    if (StoragePaths.isScopedStorage) {
                        viewModel.markMediaTrashed(listOf(item))
                    }
                }
                REQUEST_RENAME -> {
                    viewModel.renameItem(item, newItemName, newItemPath, itemUpdateListener)
                }
            }
        }
    }

    override fun canDismissOnDrag(): Boolean = false

    /**
     * Each page change resets to paused with controls visible, so a new video starts with its play
     * button shown and not yet playing.
     */
    override fun onMediaChanged(item: MediaItem?) {
        isPaused = true
        isHidden = false
        if (item != null) {
            // The title is set through the view's message queue rather than immediately.
            titleView.post {
                titleView.text = item.fileName
            }
            val isVideo = item is VideoItem
            // A video outside fullscreen shows the controls; a video in fullscreen, or any image,
            // hides them.
            if (isVideo && !fullscreen) {
                playButton.visibility = View.VISIBLE
                videoProgressLayout.visibility = View.VISIBLE
            } else {
                playButton.visibility = View.GONE
                videoProgressLayout.visibility = View.GONE
            }
            if (isVideo) {
                videoDuration = (item as VideoItem).duration
                playButton.isSelected = false
                videoTotalTimeView.text = DateFormatter.formatDuration(videoDuration)
            }
        }
    }

    /**
     * Only the position is displayed; the total-time label is filled from videoDuration.
     */
    override fun onPlaybackProgress(position: Long, duration: Long) {
        videoCurrentTimeView.text = DateFormatter.formatDuration(position)
    }

    /**
     * After completion the total-time label is reset from the cached duration.
     */
    override fun onPlaybackCompleted() {
        videoTotalTimeView.text = DateFormatter.formatDuration(videoDuration)
    }

    /**
     * A selected button means playing. Hiding is scheduled 2000 ms later unless in fullscreen; the
     * runnable re-checks the flags when it runs, so a pause in between keeps the controls visible.
     */
    override fun onPlaybackResumed() {
        playButton.isSelected = true
        isPaused = false
        if (!fullscreen) {
            playButton.postDelayed(PlaybackHideRunnable(this), 2000L)
        }
    }

    /**
     * The current-time label returns to zero because a stopped video restarts from the beginning.
     */
    override fun onPlaybackStopped() {
        isPaused = true
        playButton.isSelected = false
        videoCurrentTimeView.text = DateFormatter.formatDuration(0L)
    }

    /**
     * Must run before any callback that touches the lateinit views, since every one of them is
     * assigned here.
     */
    override fun setupContentViews(view: View) {
        toolbar = view.findViewById(R.id.camera_simple_detail_toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // The gift action is set up only when the feature is on and ads are not removed.
        if (FeatureGate.isEnabled(toolbar.context) && !AdsChecker.isAdsRemoved()) {
            activity?.let { host ->
                val item: MenuItem = toolbar.menu.findItem(R.id.ml_menu_gift)
                // The action view must be a GiftSwitchView or the cast throws; as a lifecycle
                // observer it follows this fragment's lifecycle.
                val actionView = item.actionView as GiftSwitchView
                lifecycle.addObserver(actionView)
                AdsChecker.bindGiftView(host, actionView, item)
            }
        }
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        bottomControlBar = view.findViewById(R.id.camera_simple_detail_bottom_bar)
        // All bottom-bar actions are routed to controlBarCallback.
        bottomControlBar.mCallback = controlBarCallback
        playButton = view.findViewById(R.id.camera_simple_detail_play_btn)
        playButton.setOnClickListener { togglePlayback() }
        videoProgressLayout = view.findViewById(R.id.video_progress_layout)
        videoTotalTimeView = view.findViewById(R.id.video_progress_total_time)
        videoCurrentTimeView = view.findViewById(R.id.video_progress_current_time)
    }

    /**
     * A selected play button means playing: a click pauses the current page, otherwise resumes it.
     * With no current page, neither playback nor the button changes.
     */
    private fun togglePlayback() {
        val page = getCurrentPage() ?: return
        val selected = playButton.isSelected
        if (selected) page.pause() else page.resume()
        // The new paused state equals the old selection: pausing a playing video gives isPaused =
        // true.
        isPaused = selected
        playButton.isSelected = !selected
    }

    /**
     * Called with a new name and path. On scoped storage it stores them and asks for write access,
     * and onActivityResult finishes the rename; otherwise it renames at once.
     */
    inner class RenameListener(private val item: MediaItem) :
        (String, String) -> Unit {
        override fun invoke(name: String, path: String) {
            val list = mutableListOf(item)
            if (StoragePaths.isScopedStorage){
                newItemName = name
                newItemPath = path
                requestWriteAccess(this@CameraSimpleDetailFragment, list, REQUEST_RENAME)
            }else{
                viewModel.renameItem(item, name, path, itemUpdateListener)
            }

        }
    }

    /**
     * Receives the renamed item and copies its path and name onto the current item only when the
     * mediaId matches, so a page swiped to meanwhile is left unchanged.
     */
    private val itemUpdateListener = object : MediaSelectListener {
        override fun onItemSelected(result: MediaItem) {
            val current = getCurrentItem2()
            if (current != null && current.mediaId == result.mediaId) {
                current.path2 = result.path2
                current.fileName = result.fileName
            }
        }
    }

    /**
     * Maps bar callbacks to actions: onBind deletes after confirmation, onViewClick opens the more
     * menu, onShow edits and onExpand shares; the other callbacks do nothing.
     */
    private val controlBarCallback = object : ViewActionListener {
        override fun onHide() {}

        override fun onBind() {
            context?.let { ctx ->
                RenameDialogHelper.confirmDelete(ctx, false) {
                    // The item is read when the user confirms, not when the dialog opened.
                    val item = getCurrentItem2() ?: return@confirmDelete
                    val list = mutableListOf(item)
                    if (StoragePaths.isScopedStorage) {
                        // On scoped storage the item goes through a trash request, and
                        // onActivityResult marks it trashed; otherwise it is deleted permanently
                        // at once.
                        deleteMediaItems(this@CameraSimpleDetailFragment, list, REQUEST_TRASH)
                    } else {
                        viewModel.deleteMediaForever(list)
                    }
                }
            }
        }

        override fun onViewClick(v: View) {
            activity?.let { act ->
                val popup = PopupMenu(createPopupContext(act), v)
                popup.inflate(R.menu.menu_camera_simple_detail_more)
                popup.setOnMenuItemClickListener(moreMenuListener)
                popup.show()
            }
        }

        override fun onShow() {
            val item = getCurrentItem2() ?: return
            editMedia(this@CameraSimpleDetailFragment, item)
        }

        override fun onExpand() {
            context?.let { ctx ->
                getCurrentItem2()?.let { item ->
                    item.getThumbUri(ctx)?.let { shareMedia(this@CameraSimpleDetailFragment, it, item.mimeType2 ?: "*/*") }
                }
            }
        }

        override fun onAttach() {}
        override fun onCollapse() {}
        override fun setSelectionEnabled(enable: Boolean) {}
    }

    private val moreMenuListener = MoreMenuListener(this)

    private inner class PlaybackHideRunnable(private val fragment: CameraSimpleDetailFragment) :
        Runnable {
        // Hides the controls only if the video is still playing and they are not already hidden,
        // then records that they are hidden.
        override fun run() {
            if (!isPaused && !isHidden) {
                playButton.visibility = View.GONE
                videoProgressLayout.visibility = View.GONE
                isHidden = true
            }
        }
    }
}

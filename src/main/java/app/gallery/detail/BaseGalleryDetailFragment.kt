/*
 * Shows media items one per page and wires the bottom control bar, the toolbar, a popup menu and a
 * pull-up info panel to DetailViewModel actions: delete, trash, restore, decrypt, rename,
 * favorite, share, copy and move. Actions that need the system's write consent under scoped
 * storage run in two steps. The fragment first stores what it needs (the new name and path, the
 * target album, selectedItems) and fires a request under a private request code, then finishes the
 * work in onActivityResult. On every page change, onMediaChanged refreshes the title, the bar
 * flags and the info panel, and for videos the frame strip and playback controls; the playback
 * callbacks then scroll that strip. Slideshow state lives in SlideshowController, and
 * screenKeepOnListener ties it to fullscreen and the keep-screen-on flag. setupContentViews
 * assigns the lateinit view fields, so it has to run before any other member touches them.
 */
package app.gallery.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import promotion.AdsChecker
import app.detail.DetailBaseFragment
import app.gallery.callback.MediaListDiffCallback
import app.dialog2.MediaDetailDialog
import app.gallery.listener.MediaSelectListener
import app.gallery.listener.ViewActionListener
import app.gallery.listeners.ShowAdIconRunnable
import app.gallery.menu.MenuItemListener
import app.gallery.proxy.CGalleryCallbackProxy
import dialog.DialogPresets
import app.gallery.ui3.RenameDialogHelper
import app.gallery.viewmodel.DetailViewModel
import promotion.ConnectivityChecker
import app.pinyin.DateFormatter
import app.pinyin.StoragePaths
import app.security.SecurePreferences
import app.ui.gallery.createPopupContext
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.editMedia
import app.ui.gallery.isLandscape
import app.ui.gallery.moveToTrash
import app.ui.gallery.printMedia
import app.ui.gallery.requestWriteAccess
import app.ui.gallery.setMediaAs
import app.ui.gallery.shareMedia
import app.ui.gallery.trashMediaItems
import app.util.FileSizeUtils
import app.util.ScreenSize
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView
import gallery.repository.GalleryLiveDataHolder
import gallery.slideshow.SlideshowCallback
import gallery.slideshow.SlideshowConfig
import gallery.slideshow.SlideshowController
import java.io.File
import java.util.Collections
import org.apache.commons.lang3.time.DateFormatUtils
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/**
 * Subclasses must supply getMenuResId. The other open members default to no-ops or to fixed
 * answers that subclasses may override.
 */
abstract class BaseGalleryDetailFragment : DetailBaseFragment() {

    /**
     * Scoped to the activity, so every fragment of the same activity shares one DetailViewModel
     * instance; getViewModel returns it.
     */
    private val detailViewModel: DetailViewModel by activityViewModels()

    /**
     * Assigned only on the scoped-storage rename path and read when RENAME_REQUEST comes back OK.
     * Being lateinit, they must be set before that read, which renameItem does by assigning them
     * before it asks for write access.
     */
    private lateinit var newItemName: String
    private lateinit var newItemPath: String

    /**
     * Built in setupContentViews over the pager and the items list. Its running flag locks
     * swiping, and the playback callbacks flip its paused flag.
     */
    protected lateinit var slideControl: SlideshowController
    lateinit var bottomControlBar: GalleryDetailBottomControlBar
    private lateinit var label: AppCompatTextView
    private lateinit var dragAddLabel: TextView
    private lateinit var dragTimeView: TextView
    private lateinit var dragNameView: TextView
    private lateinit var dragSizeView: TextView
    private lateinit var dragPathView: TextView
    private lateinit var dragBottomLayout: ViewGroup
    private lateinit var dragDetailLayout: View
    private lateinit var topView: ViewGroup

    /**
     * Starts selected when sound is on (not muted); a MuteClickListener built with the shared
     * PlayerController handles clicks.
     */
    internal lateinit var muteButton: AppCompatImageView
    private lateinit var bottomGradientView: View
    @JvmField
    internal var isVideoMuted: Boolean = false

    private lateinit var toolbarTopView: View

    private lateinit var toolbarGradientView: View

    /**
     * Looked up again each time the popup opens, so it always belongs to the menu now showing.
     */
    private var addLabelMenuItem: MenuItem? = null

    companion object {
        const val NO_REQUEST = 0

        /**
         * Request codes shared by the system write-consent requests and the album picker.
         * onActivityResult dispatches on them, and each must stay distinct from the others.
         */
        private const val DELETE_REQUEST = 2
        private const val RENAME_REQUEST = 3
        private const val TRASH_REQUEST = 4
        private const val RESTORE_REQUEST = 7
        private const val RELATE_REQUEST = 8
        private const val MOVE_REQUEST = 9
        private const val COPY_REQUEST = 16

        /**
         * Renames one item. Under scoped storage the new name and path are stored on the owner and
         * write access is requested under RENAME_REQUEST, and the view model renames only after
         * that result comes back OK. Otherwise the rename happens at once. Either way
         * itemChangeListener receives the outcome, and its onItemSelected refreshes the panel.
         */
        fun renameItem(owner: BaseGalleryDetailFragment, item: MediaItem, s: String, s1: String) {
            val itemList = mutableListOf<MediaItem>(item)
            if (StoragePaths.isScopedStorage) {
                owner.newItemName = s
                owner.newItemPath = s1
                requestWriteAccess(owner, itemList, RENAME_REQUEST)
            } else {
                owner.getViewModel().renameItem(item, s, s1, owner.itemChangeListener)
            }
        }
    }

    /**
     * Routes the bottom control bar's callbacks to actions on the current page's item. Each one
     * does nothing when there is no current item or the fragment is detached.
     */
    private val detailCallback = object : ViewActionListener {
        // Opens the "more" popup anchored at the clicked view, using the subclass's menu for this
        // item and popupMenuItemListener for clicks.
        override fun onViewClick(v: View) {
            val fragment = this@BaseGalleryDetailFragment
            val activity = fragment.activity
            if (activity != null) {
                val item = fragment.getCurrentItem2()
                if (item != null) {
                    val popupContext = createPopupContext(activity)
                    val popupMenu = PopupMenu(popupContext, v)
                    popupMenu.inflate(getMenuResId(item))
                    popupMenu.setOnMenuItemClickListener(fragment.popupMenuItemListener)
                    // A slideshow makes sense only with more than one item, so its entry hides for
                    // a single-item list.
                    val publicToggleFlag = fragment.items.size > 1
                    val slideshowItem = popupMenu.menu.findItem(R.id.cgallery_detail_action_slideShow)
                    slideshowItem.isVisible = publicToggleFlag
                    fragment.addLabelMenuItem = popupMenu.menu.findItem(R.id.cgallery_detail_action_add_label)
                    val text = item.searchText
                    // An item that already has search text gets the edit-tags title, any other
                    // item the add-tags title.
                    if (!TextUtils.isEmpty(text)) {
                        fragment.addLabelMenuItem?.setTitle(fragment.getString(R.string.music_eq_edit_tags))
                    } else {
                        fragment.addLabelMenuItem?.setTitle(fragment.getString(R.string.video_editor_setting_addtags_title))
                    }
                    popupMenu.show()
                }
            }
        }

        // Asks for confirmation, passing showRecyclerCheck so the dialog can offer moving to the
        // recycle bin instead. The item is read again when the dialog answers, so if the page
        // changed meanwhile, the new page's item is the one acted on.
        override fun onBind() {
            val fragment = this@BaseGalleryDetailFragment
            val context = fragment.context
            if (context != null) {
                RenameDialogHelper.confirmDelete(context, fragment.showRecyclerCheck) { moveToRecycler: Boolean ->
                    val item = fragment.getCurrentItem2()
                    if (item != null) {
                        val list = mutableListOf<MediaItem>(item)
                        if (StoragePaths.isScopedStorage) {
                            // An item that is already recycled is always deleted for good.
                            // Otherwise it goes to the trash only if the user chose that. Under
                            // scoped storage, a permanent delete finishes in onActivityResult
                            // under DELETE_REQUEST.
                            if (!item.isRecycled && moveToRecycler) {
                                moveToTrash(fragment, list)
                            } else {
                                deleteMediaItems(fragment, list, DELETE_REQUEST)
                            }
                        } else if (!item.isRecycled && moveToRecycler) {
                            fragment.getViewModel().moveMediaToTrash(list)
                        } else {
                            fragment.getViewModel().deleteMediaForever(list)
                        }
                    }
                }
            }
        }

        // The flag passed in becomes the item's favorite state through the view model.
        override fun setSelectionEnabled(z: Boolean) {
            val item = getCurrentItem2()
            if (item != null) {
                getViewModel().setFavorite(listOf<MediaItem>(item), z)
            }
        }

        // The bar's rotate action toggles the orientation or the orientation lock.
        override fun onHide() {
            this@BaseGalleryDetailFragment.changeScreenRotateMode()
        }

        // Hands the item to the external editor flow.
        override fun onShow() {
            val fragment = this@BaseGalleryDetailFragment
            val item = fragment.getCurrentItem2()
            if (item != null) {
                fragment.arguments?.getInt("key-editor_code")
                editMedia(fragment, item)
            }
        }

        override fun onExpand() {
            val fragment = this@BaseGalleryDetailFragment
            val context = fragment.context
            if (context != null) {
                val item = fragment.getCurrentItem2()
                if (item != null) {
                    // The click count is recorded before the URI lookup, so it rises even when
                    // there is no URI and nothing is shared.
                    fragment.getViewModel().addMediaClickTimes(item)
                    item.getThumbUri(context)?.let { shareMedia(fragment, it, item.mimeType2 ?: "*/*") }
                }
            }
        }

        // Recovers a recycled item. Under scoped storage this goes straight to the system's
        // request to take it out of the trash (its result arrives under RESTORE_REQUEST), with no
        // confirmation dialog. The dialog is used only otherwise.
        override fun onCollapse() {
            val fragment = this@BaseGalleryDetailFragment
            if (StoragePaths.isScopedStorage) {
                val item = fragment.getCurrentItem2()
                if (item != null) {
                    trashMediaItems(fragment, listOf<MediaItem>(item))
                }
                return
            }
            val context = fragment.context
            if (context != null) {
                DialogPresets.showRestoreDialog(context) {
                    val item = fragment.getCurrentItem2()
                    if (item != null) {
                        fragment.getViewModel().restoreFromRecyclerBin(listOf<MediaItem>(item))
                    }
                }
            }
        }

        // Decrypts a private item after the decryption dialog.
        override fun onAttach() {
            // Like the other dialogs, the item is read when the dialog confirms rather than when
            // it opens.
            val fragment = this@BaseGalleryDetailFragment
            val context = fragment.context
            if (context != null) {
                DialogPresets.showDecryptionDialog(context) {
                    val item = fragment.getCurrentItem2()
                    if (item != null) {
                        fragment.getViewModel().restoreFromPrivateAlbum(listOf<MediaItem>(item), fragment.itemChangeListener)
                    }
                }
            }
        }
    }

    /**
     * Receives the view model's rename, add and move results and mirrors them into the current
     * page and the info panel.
     */
    inner class ItemChangeListener : MediaListDiffCallback, MediaSelectListener {
        /**
         * Used after a rename: the change is copied into the in-memory current item only when the
         * media ids match, so a result for another page does not touch the panel.
         */
        override fun onItemSelected(item: MediaItem) {
            val fragment = this@BaseGalleryDetailFragment
            val current = getCurrentItem2()
            if (current != null) {
                if (current.mediaId == item.mediaId) {
                    current.path2 = item.path2
                    current.fileName = item.fileName
                    fragment.dragPathView.text = item.path2
                    fragment.dragNameView.text = item.fileName
                }
            }
        }

        /**
         * Forwards the added items to the onSelectionChanged hook, which does nothing unless a
         * subclass overrides it.
         */
        override fun onItemsAdded(mediaList: List<MediaItem>) {
            this@BaseGalleryDetailFragment.onSelectionChanged(mediaList)
        }

        override fun onItemsRemoved(mediaList: List<MediaItem>) {
        }

        /**
         * Finishes a move or copy. Under scoped storage the list is swapped only when oldList has
         * as many items as selectedItems, which is the batch stored before the write request.
         * Outside scoped storage the swap always happens, and the toast shows only if both lists
         * are non-empty.
         */
        override fun onItemsChanged(oldList: List<MediaItem>, newList: List<MediaItem>) {
            val fragment = this@BaseGalleryDetailFragment
            super.onItemsChanged(oldList, newList)
            if (StoragePaths.isScopedStorage) {
                if (oldList.size == fragment.selectedItems.size) {
                    Toast.makeText(fragment.context, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT).show()
                    fragment.getViewModel().removeAndAddItems(oldList, newList)
                }
                return
            }
            fragment.getViewModel().removeAndAddItems(oldList, newList)
            if ((oldList.isNotEmpty()) && (newList.isNotEmpty())) {
                Toast.makeText(fragment.context, R.string.simple_gallery_moving_success, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Keeps the screen on while the slideshow runs and toggles fullscreen with it
    protected val screenKeepOnListener = object : SlideshowCallback {
        // Acts only while in fullscreen, so a stop without a matching start does not leave
        // fullscreen twice.
        override fun onSlideshowStopped() {
            val fragment = this@BaseGalleryDetailFragment
            if (fragment.fullscreen) {
                fragment.toggleFullscreen()
                fragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Acts only when not already in fullscreen, which keeps the two callbacks paired.
        override fun onSlideshowStarted() {
            val fragment = this@BaseGalleryDetailFragment
            if (!fragment.fullscreen) {
                fragment.toggleFullscreen()
                fragment.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * Album chosen in the picker, kept until RELATE_REQUEST returns under scoped storage.
     */
    private var targetAlbum: AlbumItem? = null

    /**
     * The batch for a pending move. onItemsChanged compares its size with the reply, and
     * RELATE_REQUEST moves its contents.
     */
    protected val selectedItems = arrayListOf<MediaItem>()

    /**
     * Serves the portrait toolbar menu; setupContentViews attaches it only in portrait.
     */
    private val menuItemListener = MenuItemListener(this)

    /**
     * Handles the bottom bar's "more" menu. With no current item nothing happens, yet the click
     * still counts as consumed, as does every other id.
     */
    private val popupMenuItemListener = PopupMenu.OnMenuItemClickListener { menuItem ->
        val it = getCurrentItem2()
        if (it != null) {
            when (menuItem.itemId) {
                R.id.cgallery_detail_action_setAsWallpaper -> setItemAs(it)
                // The rename dialog reports a name and a path, and renameItem decides whether
                // write access is needed first.
                R.id.cgallery_detail_action_rename -> context?.let { context ->
                    RenameDialogHelper.showRenameDialog(context, it) { name, path ->
                        renameItem(this, it, name, path)
                    }
                }
                R.id.cgallery_detail_action_more_editor -> editItem(it)
                R.id.cgallery_detail_action_print -> printItem(it)
                R.id.cgallery_detail_action_info -> showMediaDetail(it)
                R.id.cgallery_detail_action_add_label -> showLabelDialog(it)
                R.id.cgallery_detail_action_slideShow -> startSlideshow()
                // Goes to the onItemSelected hook, which does nothing unless a subclass overrides
                // it.
                R.id.cgallery_detail_action_move2Private -> onItemSelected(it)
                R.id.cgallery_detail_action_copy2Album -> copyItemToAlbum(it)
                R.id.cgallery_detail_action_move2Album -> moveItemToAlbum(it)
            }
        }
        // Returns true whether or not an id matched, so the popup never passes the click on.
        true
    }

    /**
     * Passed to the view model with rename, move and decrypt calls so that their results come back
     * into this fragment.
     */
    protected val itemChangeListener = ItemChangeListener()

    /**
     * Set from the VideoItem's duration in onMediaChanged; feeds the total-time label and the
     * frame count of the strip.
     */
    internal var videoDuration: Long = 0
    /**
     * Holds -1 until onAttach loads the saved preference. Any nonzero value, together with system
     * auto-rotate on, makes the rotate action a lock toggle instead of a flip.
     */
    private var screenOrientationMode = -1
    /**
     * True when the system accelerometer-rotation setting is 0, and also when that setting is
     * missing, since 0 is the default used.
     */
    private var isAutoRotateOff = true
    /**
     * Saved and restored through the instance state so that a rotation lock survives recreation.
     */
    private var isScreenLocked = false

    @JvmField
    internal var isBottomBarHidden = false
    /**
     * True from every page change until playback resumes. onPlaybackProgress ignores updates while
     * it is set.
     */
    @JvmField
    internal var isPaused = false
    /**
     * Set on every fullscreen change and cleared on each page change.
     */
    protected var isTransitioning = false
    internal lateinit var playButton: AppCompatImageView
    private lateinit var videoProgressLayout: ViewGroup
    internal lateinit var videoThumbView: VideoThumbnailView
    internal lateinit var videoTimeLayout: View
    private lateinit var videoTotalTimeView: TextView
    internal lateinit var videoCurrentTimeView: TextView

    internal lateinit var sharePreferenceManager: SecurePreferences
    private lateinit var toolbar: Toolbar
    internal lateinit var titleView: TextView
    private var flipRotateIcon: Drawable? = null
    private var flipUnlockIcon: Drawable? = null

    /**
     * The key-full-screen argument, which is separate from the base class's fullscreen state. It
     * decides whether a status-bar spacer is added and toggled.
     */
    private var isFullScreen = false
    internal var isBannerLoaded = false
    @JvmField
    internal var isFlipEnabled = false
    private var statusBarSpacer: View? = null

    /**
     * The frame count times one frame's width, from onMediaChanged; onPlaybackProgress maps
     * playback time onto it.
     */
    internal var videoThumbTotalWidth = 0

    internal lateinit var subTitle: TextView

    /**
     * From the key-show-recycler_check argument; passed to the delete confirmation dialog.
     */
    private var showRecyclerCheck = false

    /**
     * True when the generated gallery callback proxy supplies a callback; together with a video
     * item it shows the bar's ad icon.
     */
    private var hasGalleryCallback = false

    /**
     * Negative distance computed in onSizeChanged. Half of its size is the drag needed before
     * dismissing.
     */
    private var dragOffset = 0f

    /**
     * Runs 400 ms after a touch or a scroll of the frame strip ended, unless a scroll goes on: a
     * video that played before the touch plays on, and the strip's time label hides.
     */
    @JvmField
    internal val seekEndRunnable = Runnable {
        if (!isBannerLoaded) {
            if (isPaused && !isFlipEnabled) {
                getCurrentPage()?.resume()
                playButton.isSelected = true
                isPaused = false
                isFlipEnabled = true
            }
            videoTimeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * True between onDragStart and onDragFinished.
     */
    private var isDragging = false

    /**
     * Loads the preferences that shape rotation and mute before any view exists, so
     * setupContentViews can use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        sharePreferenceManager = SecurePreferences(context)
        this.screenOrientationMode = sharePreferenceManager.getScreenFlip()
        this.isAutoRotateOff = Settings.System.getInt(context.contentResolver,
            Settings.System.ACCELEROMETER_ROTATION, 0) == 0
        this.isVideoMuted =
            sharePreferenceManager.defaultPrefs.getBoolean("key-video-play-mute", true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isFullScreen = it.getBoolean("key-full-screen")
            showRecyclerCheck = it.getBoolean("key-show-recycler_check")
        }

        savedInstanceState?.let {
            // The key is prefixed with the runtime class's simple name, so each subclass keeps its
            // own value.
            isScreenLocked = it.getBoolean(this.javaClass.simpleName + "key-screen-locked")
        }

    }

    /**
     * Also publishes the current index to the shared count LiveData whenever state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        GalleryLiveDataHolder.countLiveData.value = currentIndex

        outState.putBoolean(this.javaClass.simpleName + "key-screen-locked", isScreenLocked)
    }

    /**
     * Entering a drag leaves fullscreen and hides the chrome. It also disables pager input so the
     * vertical drag cannot turn pages. A video is set to loop so it cannot end mid-drag.
     */
    override fun onDragStart() {
        this.isDragging = true
        if (fullscreen) {
            label.visibility = View.GONE
            toggleFullscreen()
        }
        getToolbarContainer().visibility = View.GONE
        getExtraBannerContainer()?.visibility = View.GONE
        if (videoProgressLayout.visibility == View.VISIBLE) {
            videoProgressLayout.visibility = View.GONE
        }
        // Turning off pager input stops the vertical drag from also turning pages; onDragFinished
        // turns it back on.
        viewPager.isUserInputEnabled = false
        playButton.visibility = View.GONE
        val cameraControl = getCurrentPage()
        if (cameraControl != null && cameraControl.mediaItem is VideoItem) {
            cameraControl.videoView?.setLoop(true)
        }
        dragBottomLayout.visibility = View.VISIBLE
        bannerAdLayout.visibility = View.GONE
    }

    /**
     * True when there is no current item or when the item is neither recycled nor private; only
     * recycled or private items answer false.
     */
    override fun isDragLocked(): Boolean {
        val item = getCurrentItem2()
        return item == null || (item.isRecycled || item.isCopied).not()
    }

    /**
     * Moves the panel by the drag amount from its rest position one full height down. With a
     * height of 400 and a drag of -150, translationY becomes 250.
     */
    override fun onDragProgress(f: Float) {
        var offset = dragBottomLayout.height + f
        dragBottomLayout.translationY = offset
    }

    /**
     * Restores the chrome that onDragStart hid, but only outside fullscreen. In fullscreen only
     * the label comes back. The video stops looping and pages can be swiped again.
     */
    override fun onDragFinished() {
        if (!fullscreen) {
            getToolbarContainer().visibility = View.VISIBLE
            getExtraBannerContainer()?.visibility = View.VISIBLE
            val item = getCurrentItem2()
            if (item != null && item is VideoItem) {
                videoProgressLayout.visibility = View.VISIBLE
                playButton.visibility = View.VISIBLE
            }
            // The banner returns only in portrait, matching setupContentViews.
            if (!bannerAdLayout.context.isLandscape()) {
                bannerAdLayout.visibility = View.VISIBLE
            }
        } else {
            label.visibility = View.VISIBLE
        }
        viewPager.isUserInputEnabled = true
        val cameraControl = getCurrentPage()
        if (cameraControl != null && cameraControl.mediaItem is VideoItem) {
            cameraControl.videoView?.setLoop(false)
        }
        dragBottomLayout.visibility = View.GONE
        this.isDragging = false
    }

    /**
     * translationY minus height is the current drag distance. With dragOffset -520 the threshold
     * is 260, so a drag of -300 allows dismissing and a drag of -200 does not.
     */
    override fun isDismissEnabled(): Boolean =
        Math.abs(dragBottomLayout.translationY - dragBottomLayout.height) > Math.abs(this.dragOffset.div(2))

    /**
     * Hides the gradients, and for videos the play button and progress strip, in fullscreen, and
     * shows them otherwise. The label showing the item's tag text appears only in fullscreen.
     */
    override fun applyFullscreenState(isFullscreen: Boolean) {
        super.applyFullscreenState(isFullscreen)
        this.isTransitioning = true
        val item = getCurrentItem2()
        if (item != null && item is VideoItem) {
            playButton.visibility = if (isFullscreen) View.GONE
            else View.VISIBLE
            videoProgressLayout.visibility = if (isFullscreen) View.GONE
            else View.VISIBLE
        }
        toolbarGradientView.visibility = if (isFullscreen) View.GONE else View.VISIBLE
        bottomGradientView.visibility = if (isFullscreen) View.GONE else View.VISIBLE
        // Only the key-full-screen layout has a spacer to toggle.
        if (this.isFullScreen) {
            statusBarSpacer?.visibility = if (isFullscreen) View.GONE else View.VISIBLE
        }
        label.visibility = if (isFullscreen) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Returns null in landscape, so the drag callbacks leave the bottom bar alone there.
     */
    override fun getExtraBannerContainer(): ViewGroup? {
        return if (bottomControlBar.context.isLandscape()) {
            null
        } else {
            this.bottomControlBar
        }
    }

    /**
     * Every branch needs an OK result and a current item, and it acts on the item showing now, not
     * necessarily the one the request started from.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        val item = getCurrentItem2() ?: return

        when (requestCode) {
            RENAME_REQUEST -> getViewModel().renameItem(
                item,
                this.newItemName,
                this.newItemPath,
                this.itemChangeListener
            )

            // Outside scoped storage the delete already ran directly, so a result here changes
            // nothing.
            DELETE_REQUEST -> if (StoragePaths.isScopedStorage) {
                getViewModel().deleteMediaForever(listOf(item))
            } else {
                return
            }

            TRASH_REQUEST -> if (StoragePaths.isScopedStorage) {
                getViewModel().markMediaTrashed(listOf(item))
            } else {
                return
            }

            // The system took the item out of the trash. The recycled flag is cleared on the
            // in-memory item before the view model restores it.
            RESTORE_REQUEST -> {
                item.isRecycled = false
                getViewModel().restoreTrashedFeatureItems(listOf(item))
                getViewModel().addToMemoryCache(listOf(item))
            }

            // The picker answers with an album under key-result-pick-album. A missing extra or a
            // null intent ends the move silently.
            MOVE_REQUEST -> {
                if (data != null) {
                    val album = data.getParcelableExtra<AlbumItem>("key-result-pick-album")
                        ?: return
                    // A move into the item's own album would be a no-op, so it stops with a toast.
                    if (item.bucketId == album.bucketId) {
                        Toast.makeText(context, R.string.cgallery_toast_move_same_album, Toast.LENGTH_SHORT).show()
                        return
                    }

                    // Stored so that the second step, RELATE_REQUEST, knows where to move and
                    // onItemsChanged can check the reply size.
                    this.targetAlbum = album
                    selectedItems.clear()
                    selectedItems.addAll(listOf(item))

                    if (StoragePaths.isScopedStorage) {
                        requestWriteAccess(this, selectedItems, RELATE_REQUEST)
                    } else {
                        getViewModel().move2Album(album, listOf(item), this.itemChangeListener)
                    }
                    return
                }
                return
            }

            // Runs after write consent for a move; a null target album ends it without moving.
            RELATE_REQUEST -> {
                getViewModel().move2Album(this.targetAlbum ?: return, selectedItems, itemChangeListener)
            }

            // Copies need no write consent, so the copy runs at once and the success toast is
            // shown right after the call.
            COPY_REQUEST -> {
                if (data != null) {
                    val album = data.getParcelableExtra<AlbumItem>("key-result-pick-album")
                        ?: return
                    val viewModel = getViewModel()
                    val itemList = listOf(item)

                    viewModel.copyToAlbum(album, itemList)
                    Toast.makeText(context, R.string.copy_succeed, Toast.LENGTH_SHORT).show()
                    return
                }
                return
            }
        }

    }

    /**
     * Computes dragOffset. For example, in portrait with window height 2000, height 1000, width
     * 900 and a getMinScreenSize of 1080: f = 500 × min(1.2, 2.0) = 600. With the bottom layout
     * top at 1700 and detail top at 40, f = 1700 − 1600 + 40 = 140. If getMaxScreenSize is 1920,
     * i3 = 80; a detail height of 300 gives dragOffset −520. In landscape or when f ≤ 0, the panel
     * height is used.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        val context = context ?: return
        val windowHeight = ScreenSize.getWindowHeight(context)
        var f = 0f
        if (!context.isLandscape()) {
            val maxScreenSize = ScreenSize.getMinScreenSize()
            f = height.toFloat() / 2f

            if (width < maxScreenSize && height < windowHeight) {
                f *= minOf(maxScreenSize * 1f / width, windowHeight * 1f / height)
            }
            f = dragBottomLayout.top - (windowHeight / 2 + f) + dragDetailLayout.top
        }

        val i3 = windowHeight - ScreenSize.getMaxScreenSize()
        val offset = if (f > 0) {
            dragDetailLayout.height + f + i3
        } else {
            dragBottomLayout.height.toFloat()
        }
        this.dragOffset = -offset
    }

    /**
     * Swiping is locked for as long as the slideshow runs.
     */
    override fun isSwipeLocked(): Boolean = slideControl.running

    /**
     * Follows the view model's current item and jumps the pager to it without animation.
     */
    override fun observeData() {
        super.observeData()
        getViewModel().mediaLiveData.observe(viewLifecycleOwner, LiveDataObserver({ it: MediaItem? ->
            if (it != null) {
                this.lastItem = it
                // Binary search needs items sorted by MediaItem.COMPARATOR. A negative result (not
                // found) leaves the page alone, while lastItem is still updated.
                val index = Collections.binarySearch(items, it, MediaItem.COMPARATOR)
                if (index >= 0 && index != currentIndex) {
                    this.currentIndex = index
                    viewPager.setCurrentItem(currentIndex, false)
                }
            }
        }, 0))
    }

    /**
     * Brings the chrome back after the detail view appears, unless in fullscreen; the progress
     * strip is shown for videos only.
     */
    override fun onDetailShown() {
        if (!fullscreen) {
            toolbar.visibility = View.VISIBLE
            val item = getCurrentItem2()
            playButton.visibility = if (item is VideoItem) {
                View.VISIBLE
            } else {
                View.GONE
            }
            bottomControlBar.visibility = View.VISIBLE
            toolbarGradientView.visibility = View.VISIBLE
            bottomGradientView.visibility = View.VISIBLE

            if (item is VideoItem) {
                videoProgressLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs on each page change. The pause flag and transition flag reset even when the item is
     * null, but nothing else is refreshed then.
     */
    override fun onMediaChanged(item: MediaItem?) {
        this.isPaused = true
        isTransitioning = false
        if (item == null) {
            return
        }

        titleView.post(TitleUpdater(this, item))
        // The favorite flag is set at once, while the recycled and private flags are posted to run
        // after the bar's pending work.
        bottomControlBar.mFavorited = item.isFavorite
        // A recycled item gets the bar's recover button, a private one its decrypt button.
        bottomControlBar.post {
            bottomControlBar.mRecycled = item.isRecycled
            bottomControlBar.mPrivated = item.isCopied
        }
        val searchText = item.searchText
        if (!TextUtils.isEmpty(searchText)) {
            label.text = searchText
            dragAddLabel.text = searchText
        } else {
            dragAddLabel.setText(R.string.detail_drag_add_label)
            label.text = ""
        }
        dragNameView.setText(item.fileName)
        // Recycled and private items hide their path line.
        if (item.isRecycled || item.isCopied) {
            dragPathView.visibility = View.GONE
        } else {
            dragPathView.visibility = View.VISIBLE
            dragPathView.text = item.path2
        }
        // The timestamp is shown in the form "2024/01/31 13:05:09" style: year/month/day
        // hours:minutes:seconds.
        dragTimeView.text = DateFormatUtils.format(item.timestamp, "yyyy/MM/dd HH:mm:ss")

        var size = item.size
        // Recycled and private items are measured at their own copies, as the details dialog reads them.
        val sizePath = if (item.isRecycled) item.recyclePath else if (item.isCopied) item.copiedPath else item.path2
        // A negative stored size falls back to the file's length, and File.length gives 0 for a
        // missing file.
        if (size < 0 && sizePath != null) {
            size = File(sizePath).length()
        }

        var formatSize = FileSizeUtils.formatSize(size)
        // Dimensions are appended only when both are nonzero, for example the formatted size, two
        // spaces, then "4000 X 3000".
        if (item.width != 0 && item.height != 0) {
            formatSize = formatSize + "  " + item.width + " X " + item.height
        }
        dragSizeView.text = formatSize

        // Once laid out with the new texts, the panel goes back to its rest position, one full
        // height below.
        dragBottomLayout.post { dragBottomLayout.translationY = dragBottomLayout.height.toFloat() }

        val isVideoItem = item is VideoItem
        // Video controls show only outside fullscreen and when no slideshow is running.
        if (isVideoItem && !fullscreen && !isSwipeLocked()) {
            playButton.visibility = View.VISIBLE
            videoProgressLayout.visibility = View.VISIBLE
        } else {
            playButton.visibility = View.GONE
            videoProgressLayout.visibility = View.GONE
        }

        // requireContext throws IllegalStateException when detached; that case is logged and the
        // menu is left as it is.
        try {
            if (!requireContext().isLandscape()) {
                toolbar.menu.findItem(R.id.cgallery_detail_action_setAsWallpaper)?.setVisible(
                    isVideoItem.not())
                toolbar.menu.findItem(R.id.cgallery_detail_action_print)?.setVisible(isVideoItem.not())
            }
        } catch (e: IllegalStateException) {
            Log.e("BaseGalleryDetailFragment", "showVideoLayout: $e")
        }

        if (isVideoItem) {
            val videoItem = item as VideoItem
            playButton.isSelected = false
            slideControl.paused = true
            videoDuration = videoItem.duration
            videoTotalTimeView.text = DateFormatter.formatDuration(videoDuration)
            videoCurrentTimeView.text = DateFormatter.formatDuration(0)
            videoThumbView.scrollToPosition(0)
            // One frame for every two seconds, at most 20 and at least 1. A 90 s video gives 45,
            // capped to 20; a 7 s video gives 3; a 1 s video gives 0, raised to 1.
            val num = videoDuration / 1000 / 2
            val frame = when {
                num >= 20 -> 20
                num > 0 -> num.toInt()
                else -> 1
            }
            // Example: 20 frames of width 50 make a strip 1000 wide.
            this.videoThumbTotalWidth = videoThumbView.mItemWidth * frame
            videoItem.queryUri.let {
                videoThumbView.loadThumbnails(it, videoDuration * 1000, frame)
            }
        }

        // The ad icon is posted so that it updates after the bar's own pending work.
        val shouldShowAd = isVideoItem && hasGalleryCallback
        bottomControlBar.mEditAdIcon.post(ShowAdIconRunnable(bottomControlBar, shouldShowAd))
    }

    /**
     * Hides the chrome only when the base state is not yet fullscreen.
     */
    override fun onFullscreenEntered() {
        if (!fullscreen) {
            toolbar.visibility = View.GONE
            bottomControlBar.visibility = View.GONE
            playButton.visibility = View.GONE
            toolbarGradientView.visibility = View.GONE
            bottomGradientView.visibility = View.GONE
            videoProgressLayout.visibility = View.GONE
        }
    }

    /**
     * Finds every view, wires listeners, and adapts the layout to orientation and the
     * key-full-screen argument. Any lateinit view field read before this runs throws.
     */
    override fun setupContentViews(view: View) {
        // Checked once per view creation; onMediaChanged reads the result.
        hasGalleryCallback = CGalleryCallbackProxy.getGenerated()?.cGalleryCallback != null

        val context = view.context

        // Both flip icons come from theme attributes and may be null, and updateScreenFlipIcon
        // skips any that are null.
        val iconAttrs = context.obtainStyledAttributes(intArrayOf(R.attr.detailScreenFlipRotateIcon))
        flipRotateIcon = iconAttrs.getDrawable(0)
        iconAttrs.recycle()

        val unlockAttrs = context.obtainStyledAttributes(intArrayOf(R.attr.detailScreenFlipUnlockIcon))
        flipUnlockIcon = unlockAttrs.getDrawable(0)
        unlockAttrs.recycle()

        toolbar = view.findViewById(R.id.gallery_detail_toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        titleView = view.findViewById(R.id.tv_title)
        subTitle = view.findViewById(R.id.tv_subtitle)

        bottomControlBar = view.findViewById(R.id.gallery_detail_bottom_bar)
        bottomControlBar.mCallback = detailCallback

        toolbarGradientView = view.findViewById(R.id.toolbar_gradient)

        bottomGradientView = view.findViewById(R.id.bottom_bar_gradient_banner)

        label = view.findViewById(R.id.detail_label)
        // The controller receives screenKeepOnListener as its callback, so starting and stopping a
        // slideshow drives fullscreen and the keep-screen-on flag.
        slideControl =
            SlideshowController(SlideshowConfig.get(view.context), viewPager, items, screenKeepOnListener)

        playButton = view.findViewById(R.id.detail_play_btn)
        // A selected button means playing: a click on it pauses, on an unselected one resumes.
        // With no current page, neither playback nor the button's state changes.
        playButton.setOnClickListener { v ->
            val currentItem = getCurrentPage()
            if (currentItem != null) {
                val isSelected = v.isSelected
                if (isSelected) {
                    currentItem.pause()
                } else {
                    currentItem.resume()
                }
                isPaused = isSelected
                v.isSelected = !isSelected
            }
        }

        videoProgressLayout = view.findViewById(R.id.video_progress_layout)
        videoTotalTimeView = view.findViewById(R.id.video_progress_total_time)
        videoCurrentTimeView = view.findViewById(R.id.video_progress_current_time)
        videoThumbView = view.findViewById(R.id.video_thumb_list)
        videoTimeLayout = view.findViewById(R.id.video_time_layout)
        // The strip's width-change, touch and scroll listeners all receive this fragment, so they
        // can update the shared fields such as videoThumbTotalWidth, isPaused and seekEndRunnable.
        videoThumbView.mItemWidthChangeListener = VideoThumbnailSizeListener(this)
        videoThumbView.setOnTouchListener(VideoTouchListener(this))
        videoThumbView.addOnScrollListener(VideoScrollListener(this))

        muteButton = view.findViewById(R.id.cgallery_detail_video_mute)
        muteButton.setSelected(isVideoMuted.not())
        // PlayerController is fetched per context and its mute state is set from the preference
        // before any click.
        val playerController = PlayerController.getInstance(muteButton.context)
        playerController.setMuted(this.isVideoMuted)
        muteButton.setOnClickListener(MuteClickListener(this, playerController))

        // Portrait shows the banner and the subtitle. Only landscape lets the pager and root view
        // fit system windows.
        try {
            val i = !requireContext().isLandscape()
            bannerAdLayout.visibility = if (i) {
                View.VISIBLE
            } else {
                View.GONE
            }
            subTitle.visibility = if (i) {
                View.VISIBLE
            } else {
                View.GONE
            }
            viewPager.setFitsSystemWindows(!i)
            requireView().setFitsSystemWindows(!i)
        } catch (e: IllegalStateException) {
            Log.e("BaseGalleryDetailFragment", "setupOrientation: $e")
        }

        val toolbarContext: Context = toolbar.context
        var ivGiftCover: GiftSwitchView? = null

        // In landscape the toolbar gets an empty menu and the gift view lives in the bottom bar.
        // In portrait the subclass's menu is used and the gift view is the custom view of the
        // menu_gift_switch item, when that item exists.
        if (toolbarContext.isLandscape()) {
            toolbar.inflateMenu(R.menu.menu_empty)
            ivGiftCover = bottomControlBar.findViewById<GiftSwitchView>(R.id.iv_gift_cover)
            if (ivGiftCover != null) {
                lifecycle.addObserver(ivGiftCover)
            }
            // The gift view shows only when the device is connected, the user is not premium and
            // ads are not removed; otherwise it is hidden.
            if (ConnectivityChecker.isConnected(toolbarContext) && !AdsChecker.isPremium(toolbarContext)
                && !AdsChecker.isAdsRemoved(toolbar.context)
            ) {
                AdsChecker.bindGiftView(getActivity(), ivGiftCover)
                ivGiftCover?.visibility = View.VISIBLE
            } else {
                ivGiftCover?.visibility = View.GONE
            }
        } else {
            toolbar.inflateMenu(getToolbarMenuId())
            toolbar.setOnMenuItemClickListener(menuItemListener)
            val menuItem = toolbar.menu.findItem(R.id.menu_gift_switch)
            if (menuItem != null) {
                val toolbarView = layoutInflater.inflate(R.layout.layout_toolbar_gift_item, null)
                ivGiftCover = toolbarView.findViewById<GiftSwitchView>(R.id.iv_gift_cover)
                if (ConnectivityChecker.isConnected(toolbarContext) && !AdsChecker.isPremium(toolbarContext) && !AdsChecker.isAdsRemoved(
                        toolbar.context)
                ) {
                    ivGiftCover?.visibility = View.VISIBLE
                    AdsChecker.bindGiftView(getActivity(), ivGiftCover, menuItem)
                    menuItem.isVisible = true
                } else {
                    ivGiftCover?.visibility = View.GONE
                    menuItem.isVisible = false
                }
            }
        }

        ivGiftCover?.let { lifecycle.addObserver(it) }

        updateScreenFlipIcon(context)

        // With key-full-screen, the content moves down by the status bar height and a colored
        // spacer of that height covers the bar. applyFullscreenState then toggles the spacer.
        if (isFullScreen) {
            val res = context.resources
            val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
            // The platform's status_bar_height dimen is looked up by name; 0 is used when it is
            // not found.
            val statusBarHeight = if (resourceId > 0) {
                res.getDimensionPixelSize(resourceId)
            } else {
                0
            }

            val contentLayout: ViewGroup = view.findViewById(R.id.detail_content_layout)
            val layoutParams = contentLayout.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = statusBarHeight
            }
            contentLayout.fitsSystemWindows = false

            bannerAdLayout.fitsSystemWindows = false

            val spacer = View(context)
            spacer.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight
            )
            val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.systemBarBg))
            // Magenta is the fallback when the theme has no systemBarBg color.
            val backgroundColor = typedArray.getColor(0, Color.MAGENTA)
            typedArray.recycle()
            spacer.setBackgroundColor(backgroundColor)

            if (view is ViewGroup) {
                view.addView(spacer)
            }
            statusBarSpacer = spacer
        }

        dragBottomLayout = view.findViewById(R.id.drag_bottom_layout)

        dragAddLabel = view.findViewById(R.id.detail_drag_add_label)

        dragTimeView = view.findViewById(R.id.detail_drag_item_time)

        dragNameView = view.findViewById(R.id.detail_drag_item_name)

        dragSizeView = view.findViewById(R.id.detail_drag_item_size)

        dragPathView = view.findViewById(R.id.detail_drag_item_path)

        dragDetailLayout = view.findViewById(R.id.detail_drag_detail_layout)
        dragDetailLayout.setOnClickListener { getCurrentItem2()?.let { showMediaDetail(it) } }
        dragAddLabel.setOnClickListener { getCurrentItem2()?.let { showLabelDialog(it) } }

        topView = view.findViewById(R.id.detail_top_view)
        toolbarTopView = view.findViewById(R.id.toolbar_top_view)

        // The top toolbar spacer always takes the status bar height, whatever the key-full-screen
        // argument says.
        val topContext = dragAddLabel.context
        val topRes = topContext.resources
        val topResourceId = topRes.getIdentifier("status_bar_height", "dimen", "android")
        val topHeight = if (topResourceId > 0) {
            topRes.getDimensionPixelSize(topResourceId)
        } else {
            0
        }
        val layoutParams = toolbarTopView.layoutParams
        layoutParams.height = topHeight
        toolbarTopView.setLayoutParams(layoutParams)
    }

    /**
     * While a video plays, the slideshow controller's paused flag is set and the button shows the
     * playing state.
     */
    override fun onPlaybackResumed() {
        slideControl.paused = true
        this.isPaused = false
        playButton.isSelected = true
        // The play button hides after two seconds of playback; a tap brings the chrome back.
        if (!fullscreen) {
            // After two seconds the button hides if playback was not paused meanwhile.
            playButton.postDelayed({
                if (!isPaused) {
                    playButton.visibility = View.GONE
                }
            }, 2000)
        }
    }

    /**
     * Stops a slideshow by hand: clears its flags and drops the pending advance, which
     * startSlideshow scheduled. The callback then leaves fullscreen.
     */
    override fun onTapHandled() {
        val control = slideControl
        control.paused = false
        control.running = false
        control.handler.removeCallbacks(control.advanceTask)
        control.callback.onSlideshowStopped()
    }

    /**
     * Resets the time label and the strip to the start; the slideshow controller's paused flag is
     * cleared.
     */
    override fun onPlaybackStopped() {
        slideControl.paused = false
        this.isPaused = true
        playButton.isSelected = false
        videoCurrentTimeView.text = DateFormatter.formatDuration(0)
        videoThumbView.scrollToPosition(0)
    }

    override fun onPlaybackPaused() {
        playButton.isSelected = false
        this.isPaused = true
    }

    /**
     * When playback ends, the total time is written again rather than the current time.
     */
    override fun onPlaybackCompleted() {
        videoTotalTimeView.text = DateFormatter.formatDuration(videoDuration)
    }

    /**
     * Scrolls the frame strip in step with playback. Example: strip width 1040, 30 s of 60 s gives
     * 520. With a half screen of 300 that leaves 220, so position = 220 / 50 + 1 = 5 and the
     * offset is −(220 % 50) = −20. Positions up to half a screen stay at 0.
     */
    override fun onPlaybackProgress(currentMs: Long, totalMs: Long) {
        if (isPaused) {
            return
        }
        videoCurrentTimeView.text = DateFormatter.formatDuration(currentMs)
        val manager = videoThumbView.layoutManager as LinearLayoutManager
        var percent = videoThumbTotalWidth * (currentMs * 1f / totalMs)
        var position = 0
        if (percent > videoThumbView.mHalfScreenWidth) {
            percent -= videoThumbView.mHalfScreenWidth
            position = (percent / videoThumbView.mItemWidth).toInt() + 1
            percent %= videoThumbView.mItemWidth
        }

        manager.scrollToPositionWithOffset(position, -percent.toInt())
    }

    /**
     * Opens the tag dialog for the item under "args-items". A confirmed empty text puts the
     * placeholder back in the panel, while the fullscreen label takes the text as given.
     */
    fun showLabelDialog(item: MediaItem) {
        val fragment = this
        val bundle = Bundle().apply {
            putParcelable("args-items", item)
        }
        val dialog = AddLabelDialogFragment().apply {
            arguments = bundle
            labelListener = object : AddLabelDialogFragment.LabelConfirmListener {
                override fun onLabelConfirmed(text: String) {
                    if (TextUtils.isEmpty(text)) {
                        fragment.dragAddLabel.text = fragment.getString(R.string.detail_drag_add_label)
                    } else {
                        fragment.dragAddLabel.text = text
                    }
                    fragment.label.text = text
                }
            }
        }
        val tag = AddLabelDialogFragment::class.java.simpleName
        dialog.show(parentFragmentManager, tag)
    }

    /**
     * With auto-rotate on and a nonzero saved mode, the action toggles a lock: locking pins the
     * current orientation, and unlocking returns control to the user setting. Otherwise it flips
     * to the opposite fixed orientation. The icon is refreshed afterwards, and a detached fragment
     * only logs.
     */
    fun changeScreenRotateMode() {
        try {
            val context = requireContext()
            val land = context.isLandscape()
            if (screenOrientationMode != 0 && !isAutoRotateOff) {
                val act = activity
                if (act != null) {
                    if (!isScreenLocked) {
                        isScreenLocked = true
                        act.requestedOrientation =
                            if (land) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } else {
                        isScreenLocked = false
                        act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    }
                }
            } else {
                activity?.requestedOrientation =
                    if (land) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            updateScreenFlipIcon(context)
        } catch (e: IllegalStateException) {
            Log.e("BaseGalleryDetailFragment", "changeScreenRotateMode: $e")
        }
    }

    /**
     * A playing video is paused first because the album picker opens on top; the result arrives
     * under COPY_REQUEST.
     */
    fun copyItemToAlbum(item: MediaItem) {
        if (item is VideoItem) {
            getCurrentPage()?.pause()
            playButton.isSelected = false
        }
        pickAlbum(COPY_REQUEST, item)
    }

    /**
     * Same as copying, but the result arrives under MOVE_REQUEST and may need write consent.
     */
    fun moveItemToAlbum(item: MediaItem) {
        if (item is VideoItem) {
            getCurrentPage()?.pause()
            playButton.isSelected = false
        }
        pickAlbum(MOVE_REQUEST, item)
    }

    /**
     * Sends ACTION_EDIT with the image's content URI or the video's query URI; other types get no
     * data. From API 30 only read access is granted, before that read and write.
     */
    fun editItem(item: MediaItem) {
        val activity = this.activity ?: return
        val intent = Intent(Intent.ACTION_EDIT)
        val isImage = item is ImageItem
        if (isImage) {
            intent.setDataAndType(item.contentUri, "image/*")
        } else if (item is VideoItem) {
            intent.setDataAndType(item.queryUri, "video/*")
        }
        if (Build.VERSION.SDK_INT >= 30) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        } else {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            if (isImage) {
                Toast.makeText(activity, R.string.simple_gallery_no_editor_found, Toast.LENGTH_SHORT).show()
            } else if (item is VideoItem) {
                Toast.makeText(activity, R.string.cgallery_toast_noVideoEditor, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun printItem(item: MediaItem) {
        val context = activity ?: return
        printMedia(context, item)
    }

    /**
     * Starts the picker in album-selection mode with the fragment's arguments, or an empty bundle,
     * plus the key-select-album flag and a supportMoviesDir flag that is true for videos.
     */
    fun pickAlbum(requestCode: Int, item: MediaItem) {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        val isVideo = item is VideoItem
        val args = arguments ?: Bundle()
        args.putBoolean("supportMoviesDir", isVideo)
        args.putBoolean("key-select-album", true)
        intent.putExtras(args)
        startActivityForResult(intent, requestCode, null)
    }

    /**
     * Skipped when detached.
     */
    fun setItemAs(item: MediaItem) {
        if (context != null) {
            setMediaAs(this, item)
        }
    }

    /** The item's details (name, time, size, path, camera and place) in a dialog. */
    fun showMediaDetail(item: MediaItem) {
        val dialog = MediaDetailDialog()
        // The dialog reads the item under "media_item".
        dialog.arguments = Bundle().apply { putParcelable("media_item", item) }
        dialog.show(parentFragmentManager, MediaDetailDialog::class.java.simpleName)
    }

    /**
     * Picks the rotate icon. Nothing changes when the subclass has no toolbar, and on API 26 both
     * the menu entry and the bar's flip control are hidden. In portrait the toolbar entry carries
     * the icon; in landscape, or without that entry, the bottom bar's icon does. In lock mode the
     * icon shows the lock state, otherwise the flip icon is used.
     */
    fun updateScreenFlipIcon(context: Context) {
        if (!shouldShowToolbar()) {
            return
        }
        val item = toolbar.menu.findItem(R.id.cgallery_detail_action_scree_flip)
        if (Build.VERSION.SDK_INT == 26) {
            item?.isVisible = false
            bottomControlBar.mScreenFlipLayout.visibility = View.GONE
            return
        }
        if (screenOrientationMode != 0 && !isAutoRotateOff) {
            if (!context.isLandscape() && item != null) {
                item.isVisible = true
                if (!isScreenLocked) {
                    val unlockIcon = flipUnlockIcon
                    if (unlockIcon != null) {
                        item.setIcon(unlockIcon)
                    }
                } else {
                    item.setIcon(R.drawable.ic_nav_rotation_lock)
                }
            } else if (isScreenLocked) {
                bottomControlBar.mScreenFlipIcon.setImageResource(R.drawable.ic_nav_rotation_lock)
            } else {
                val unlockIcon = flipUnlockIcon
                if (unlockIcon != null) {
                    bottomControlBar.mScreenFlipIcon.setImageDrawable(unlockIcon)
                }
            }
        } else {
            val rotateIcon = flipRotateIcon
            if (rotateIcon != null) {
                if (!context.isLandscape() && item != null) {
                    item.isVisible = true
                    item.setIcon(rotateIcon)
                } else {
                    bottomControlBar.mScreenFlipIcon.setImageDrawable(rotateIcon)
                }
            }
        }
    }

    /**
     * For a video, playback is paused unless it already finished, and the controller's paused flag
     * is set. Indices are built if empty. The started callback enters fullscreen, the first
     * advance is scheduled after intervalMs, and running then locks swiping.
     */
    open fun startSlideshow() {
        val item = getCurrentItem2()
        if (item != null && item is VideoItem) {
            val cameraControl = getCurrentPage()
            if (cameraControl != null) {
                val videoView = cameraControl.videoView
                if (!(videoView != null && videoView.isPlaybackCompleted())) {
                    val currentVideoView = cameraControl.videoView
                    if (currentVideoView != null && currentVideoView.player.isPlaying()) {
                        cameraControl.pause()
                    }
                }
            }
            slideControl.paused = true
        }
        val control = slideControl
        if (control.allIndices.isEmpty()) {
            control.rebuildIndices()
        }
        control.callback.onSlideshowStarted()
        control.handler.postDelayed(control.advanceTask, control.intervalMs)
        control.running = true
    }

    fun getViewModel(): DetailViewModel = detailViewModel

    abstract fun getMenuResId(item: MediaItem): Int

    /**
     * An initial item that is recycled gets only the gift menu; every other item gets the full
     * detail toolbar menu.
     */
    open fun getToolbarMenuId(): Int {
        val item = initialItem
        return if (item != null && item.isRecycled) {
            R.menu.menu_gift_switch
        } else {
            R.menu.menu_detail_toolbar
        }
    }

    /**
     * Target of the popup's move-to-private entry; does nothing unless a subclass overrides it.
     */
    open fun onItemSelected(item: MediaItem) {}

    /**
     * A subclass without a toolbar answers false (and may not be dismissed by dragging either).
     */
    open fun shouldShowToolbar(): Boolean = true

    open fun onSelectionChanged(items: List<MediaItem>) {}

    /**
     * Default answer is false, meaning the menu item was not handled.
     */
    open fun onMenuItemSelected(menuItem: MenuItem): Boolean = false

    override fun canDismissOnDrag(): Boolean = true

    /**
     * The drag callbacks hide and show this top container as the toolbar area.
     */
    override fun getToolbarContainer(): ViewGroup = topView
}

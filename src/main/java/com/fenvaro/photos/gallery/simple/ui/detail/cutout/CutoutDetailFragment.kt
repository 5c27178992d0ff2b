/*
 * Shows one media item in the cutout detail view with a toolbar and a bottom bar. Clicks on the
 * bar and the "more" menu go to shared helpers or to the activity-scoped view model: delete,
 * share, edit, set as, details, rename, print and save to gallery. Under scoped storage, delete
 * and rename first send a request with code 2 or 3, and onActivityResult finishes the action. A
 * rename therefore keeps its new name and path in fields until that result arrives. Save and
 * rename report back through listeners that toggle the bars and patch the current item.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import promotion.AdsChecker
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import app.detail.DetailBaseFragment
import app.dialog2.MediaDetailDialog
import app.gallery.ui3.RenameDialogHelper
import app.ui.gallery.createPopupContext
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.editMedia
import app.ui.gallery.printMedia
import app.ui.gallery.requestWriteAccess
import app.ui.gallery.setMediaAs
import app.ui.gallery.shareMedia
import app.gallery.listener.MediaSelectListener
import app.gallery.listener.ViewActionListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promotion.ConnectivityChecker
import promotion.FeatureGate
import app.pinyin.StoragePaths
import app.gallery.data.SyncLifecycleListener
import kotlinx.coroutines.launch
import simple.viewmodel.SimpleDetailViewModel
import simple.viewmodel.saveCacheFileToMediaStore

class CutoutDetailFragment : DetailBaseFragment() {

    companion object {
        /**
         * With this source type, the camera-simple menu is used and, under scoped storage,
         * deletion goes through a request. Any other value gets the app-cache menu and direct
         * deletion.
         */
        const val FILE_SOURCE_TYPE_PRIVATE = 0

        /**
         * The given bundle becomes the arguments as is, so a "key-file-source-type" entry in it
         * replaces fileSourceType in onCreate.
         */
        fun newInstance(bundle: Bundle?, fileSourceType: Int): CutoutDetailFragment =
            CutoutDetailFragment().apply {
                arguments = bundle
                this.fileSourceType = fileSourceType
            }
    }

    private lateinit var mToolbar: Toolbar
    private lateinit var mTitle: TextView
    private lateinit var mTvSubTitle: TextView
    private lateinit var mBottomControlBar: DetailBottomControlBar
    /**
     * Set only by RenameCallback under scoped storage, and read when request 3 returns RESULT_OK.
     */
    private lateinit var mNewItemName: String
    private lateinit var mNewItemPath: String

    /**
     * Defaults to FILE_SOURCE_TYPE_PRIVATE (0) until newInstance or the arguments set it.
     */
    private var fileSourceType = 0

    /**
     * Scoped to the host activity, so the activity and its fragments share one instance.
     */
    private val viewModel: SimpleDetailViewModel by activityViewModels()

    /**
     * Posts the sync listener's view changes to the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Passed to renameItem so that the new path and name reach the displayed item.
     */
    private val itemUpdater = DetailItemUpdater()
    /**
     * The "more" menu: set as, details, rename, print and, for a cache file, save to the gallery
     * (DCIM/Gallery, or DCIM under the folder name of key-save-path). Without a current item
     * nothing happens; every click reports false.
     */
    private val moreMenuListener = PopupMenu.OnMenuItemClickListener { menuItem ->
        val item = getCurrentItem2() ?: return@OnMenuItemClickListener false
        when (menuItem?.itemId) {
            R.id.cgallery_detail_action_setAs -> setMediaAs(this, item)
            R.id.cgallery_detail_action_info -> MediaDetailDialog().apply {
                // The dialog reads the item under "media_item".
                arguments = Bundle().apply { putParcelable("media_item", item) }
            }.show(parentFragmentManager, MediaDetailDialog::class.java.simpleName)
            R.id.cgallery_detail_action_rename -> context?.let { context ->
                RenameDialogHelper.showRenameDialog(context, item, RenameCallback(item))
            }
            R.id.cgallery_detail_action_print -> activity?.let { printMedia(it, item) }
            R.id.cgallery_detail_action_save_to_gallery -> {
                // The save path is null when the arguments or their "key-save-path" are missing.
                val savePath = arguments?.getString("key-save-path")
                // Runs in the view model's scope, which lives as long as the activity-scoped view
                // model rather than this fragment's view. The listener hides the bars on beginSync
                // and shows them on endSync.
                viewModel.viewModelScope.launch {
                    viewModel.saveCacheFileToMediaStore(item, savePath, controlsVisibilityListener)
                }
            }
        }
        // Returning false marks every click as unhandled, even when an action ran.
        false
    }
    /**
     * Declared after moreMenuListener, which reads it only when a click happens, after
     * construction has set it.
     */
    private val controlsVisibilityListener = ControlsVisibilityListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // A value stored under the key replaces the one passed to newInstance. A missing
            // key keeps the value passed to newInstance.
            fileSourceType = bundle.getInt("key-file-source-type", fileSourceType)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A canceled result leaves the item untouched.
        if (resultCode == Activity.RESULT_OK) {
            val currentItem = getCurrentItem2() ?: return
            // 2: delete request, 3: write access for a pending rename
            when (requestCode) {
                2 -> {
                    // onBind sends request 2 only under scoped storage, and this check repeats
                    // that condition.
                    if (StoragePaths.isScopedStorage) {
                        viewModel.deleteMediaForever(listOf(currentItem))
                    }
                }

                3 -> {
                    // Uses the name and path that RenameCallback stored before it asked for write
                    // access.
                    viewModel.renameItem(currentItem, mNewItemName, mNewItemPath, itemUpdater)
                }
            }
        }
    }

    override fun onDetailShown() {
        // fullscreen comes from the base fragment, and the bars reappear only when it is false.
        if (!fullscreen) {
            mToolbar.visibility = View.VISIBLE
            mBottomControlBar.visibility = View.VISIBLE
        }
    }

    override fun onFullscreenEntered() {
        if (!fullscreen) {
            mToolbar.visibility = View.GONE
            mBottomControlBar.visibility = View.GONE
        }
    }

    override fun setupContentViews(view: View) {
        mToolbar = view.findViewById(R.id.camera_simple_detail_toolbar)
        mToolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // The gift action is set up only when the gate is on and ads are not removed. It is
        // visible only if the device is connected when the views are set up.
        if (FeatureGate.isEnabled(mToolbar.context) && !AdsChecker.isAdsRemoved()) {
            activity?.let { activity ->
                val menuItem = mToolbar.menu.findItem(R.id.ml_menu_gift)
                val giftView = menuItem.actionView as GiftSwitchView
                // Registering the view as an observer lets it follow this fragment's lifecycle.
                lifecycle.addObserver(giftView)
                AdsChecker.bindGiftView(activity, giftView, menuItem)
                menuItem.isVisible = ConnectivityChecker.isConnected()
            }
        }

        mTitle = view.findViewById(R.id.tv_title)
        mTvSubTitle = view.findViewById(R.id.tv_subtitle)

        mBottomControlBar = view.findViewById(R.id.camera_simple_detail_bottom_bar)
        // Each bar callback maps to one action in DetailBarCallback.
        mBottomControlBar.mCallback = DetailBarCallback()
    }

    override fun getToolbarContainer(): ViewGroup {
        return mToolbar
    }

    override fun useSharedElement(): Boolean {
        return true
    }

    override fun canDismissOnDrag(): Boolean {
        return true
    }

    override fun getExtraBannerContainer(): ViewGroup {
        return mBottomControlBar
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail_cutout
    }

    override fun onMediaChanged(item: MediaItem?) {
        if (item != null) {
            mTitle.run {
                // Posting defers the title change to the view's message queue.
                post { text = item.fileName }
            }
        }
    }

    private inner class DetailBarCallback : ViewActionListener {
        override fun onAttach() {}

        /**
         * Deletes the current item from the confirm callback. Private items under scoped storage
         * go through request 2, which onActivityResult finishes. Any other item is deleted at once
         * by the view model.
         */
        override fun onBind() {
            context?.let {
                RenameDialogHelper.confirmDelete(it, false) {
                    getCurrentItem2()?.let { item ->
                        val items = mutableListOf(item)
                        if (StoragePaths.isScopedStorage && FILE_SOURCE_TYPE_PRIVATE == fileSourceType) {
                            deleteMediaItems(this@CutoutDetailFragment, items, 2)
                        } else {
                            viewModel.deleteMediaForever(items)
                        }
                    }
                }
            }
        }

        override fun onCollapse() {}

        override fun onHide() {}

        /**
         * Shares the current item through its Uri and MIME type.
         */
        override fun onExpand() {
            context?.let { ctx ->
                getCurrentItem2()?.let { item ->
                    item.getThumbUri(ctx)?.let { shareMedia(this@CutoutDetailFragment, it, item.mimeType2 ?: "*/*") }
                }
            }
        }

        override fun onShow() {
            getCurrentItem2()?.let {
                val bundle = arguments
                bundle?.getInt("key-editor_code")
                // Opens the editor for the current item; nothing happens without one.
                editMedia(this@CutoutDetailFragment, it)
            }
        }

        /**
         * Shows the "more" popup anchored to the clicked view. Its clicks go to moreMenuListener.
         */
        override fun onViewClick(view: View) {
            activity?.let { activity ->
                PopupMenu(createPopupContext(activity), view).apply {
                    // The menu depends on the source type.
                    if (FILE_SOURCE_TYPE_PRIVATE == fileSourceType) {
                        inflate(R.menu.menu_camera_simple_detail_more)
                    } else {
                        inflate(R.menu.menu_cutout_app_cache_detail_more)
                    }
                    setOnMenuItemClickListener(moreMenuListener)
                    show()
                }
            }
        }

        override fun setSelectionEnabled(z: Boolean) {}
    }

    /**
     * Under scoped storage, renaming must wait for write access. The callback therefore stores the
     * name and path and sends request 3, which onActivityResult completes. Otherwise it renames at
     * once.
     */
    private inner class RenameCallback(private val item: MediaItem) :
        (String, String) -> Unit {
        override fun invoke(newName: String, newPath: String) {
            val items = mutableListOf(item)
            if (StoragePaths.isScopedStorage) {
                mNewItemName = newName
                mNewItemPath = newPath
                requestWriteAccess(this@CutoutDetailFragment, items, 3)
            } else {
                viewModel.renameItem(item, newName, newPath, itemUpdater)
            }
        }
    }

    /**
     * Hides both bars on beginSync and shows them on endSync. Each change is posted to the main
     * thread.
     */
    private inner class ControlsVisibilityListener : SyncLifecycleListener {
        override fun beginSync() {
            mainHandler.post {
                mToolbar.visibility = View.GONE
                mBottomControlBar.visibility = View.GONE
            }
        }

        override fun endSync() {
            mainHandler.post {
                mToolbar.visibility = View.VISIBLE
                mBottomControlBar.visibility = View.VISIBLE
            }
        }
    }

    private inner class DetailItemUpdater : MediaSelectListener {
        override fun onItemSelected(item: MediaItem) {
            // Compares by mediaId, so an update for another item is ignored. Only the path and
            // file name are copied onto the displayed item.
            val currentItem = getCurrentItem2() ?: return
            if (currentItem.mediaId == item.mediaId) {
                currentItem.path2 = item.path2
                currentItem.fileName = item.fileName
            }
        }
    }
}

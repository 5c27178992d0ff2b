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
import promotion.AdsChecker
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import app.detail.DetailBaseFragment
import app.gallery.ui3.RenameDialogHelper
import helper.createPopupContext
import helper.deleteMediaItems
import helper.editMedia
import helper.requestWriteAccess
import helper.shareMedia
import app.gallery.listener.MediaSelectListener
import app.gallery.listener.ViewActionListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promotion.ConnectivityChecker
import promotion.FeatureGate
import app.pinyin.StoragePaths
import app.gallery.data.SyncLifecycleListener
import simple.viewmodel.SimpleDetailViewModel

/**
 * Detail page for one cutout image, with delete, share, edit and rename actions.
 */
class CutoutDetailFragment : DetailBaseFragment() {

    companion object {
        const val FILE_SOURCE_TYPE_PRIVATE = 0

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
    private lateinit var mNewItemName: String
    private lateinit var mNewItemPath: String

    private var fileSourceType = 0

    private val viewModel: SimpleDetailViewModel by activityViewModels()

    /**
     * View changes from the sync callbacks are posted here so they run on the main thread,
     * whatever thread calls them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val itemUpdater = DetailItemUpdater()
    private val moreMenuListener = PopupMenu.OnMenuItemClickListener { false }
    private val controlsVisibilityListener = ControlsVisibilityListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // This replaces the value passed to newInstance. A missing key reads as 0, which
            // equals FILE_SOURCE_TYPE_PRIVATE.
            fileSourceType = bundle.getInt("key-file-source-type")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // With no current item, an approved result is dropped.
            val currentItem = getCurrentItem() ?: return
            // 2: delete request, 3: write access for a pending rename
            when (requestCode) {
                2 -> {
                    // Code 2 is only sent from onBind under scoped storage, so the item is deleted
                    // only after the user approves.
                    if (StoragePaths.isScopedStorage()) {
                        viewModel.deleteMediaForever(listOf(currentItem))
                    }
                }

                3 -> {
                    // RenameCallback stores mNewItemName and mNewItemPath before it sends code 3,
                    // so both are set by now.
                    viewModel.renameItem(currentItem, mNewItemName, mNewItemPath, itemUpdater)
                }
            }
        }
    }

    override fun onDetailShown() {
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

        // The gift menu is wired only when the feature is enabled and ads are not removed. Its
        // visibility follows connectivity at setup time only.
        if (FeatureGate.isEnabled(mToolbar.context) && !AdsChecker.isAdsRemoved()) {
            activity?.let { activity ->
                val menuItem = mToolbar.menu.findItem(R.id.ml_menu_gift)
                val giftView = menuItem.actionView as GiftSwitchView
                // The gift view follows this fragment's lifecycle.
                lifecycle.addObserver(giftView)
                AdsChecker.bindGiftView(activity, giftView, menuItem)
                menuItem.isVisible = ConnectivityChecker.isConnected()
            }
        }

        mTitle = view.findViewById(R.id.tv_title)
        mTvSubTitle = view.findViewById(R.id.tv_subtitle)

        mBottomControlBar = view.findViewById(R.id.camera_simple_detail_bottom_bar)
        mBottomControlBar.setMCallback(DetailBarCallback())
    }

    override fun getToolbarContainer(): ViewGroup {
        return mToolbar
    }

    override fun useSharedElement(): Boolean {
        return true
    }

    override fun isSimpleDetail(): Boolean {
        return true
    }

    override fun getExtraBannerContainer(): ViewGroup {
        return mBottomControlBar
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_detail_cutout
    }

    override fun onMediaChanged(item: MediaItem?) {
        if (item != null) {
            mTitle.run {
                // The text is queued on the title's message queue rather than set at once.
                post { text = item.fileName }
            }
        }
    }

    private inner class DetailBarCallback : ViewActionListener {
        override fun onAttach() {}

        /**
         * This callback deletes the current item after the user confirms.
         */
        override fun onBind() {
            context?.let {
                RenameDialogHelper.confirmDelete(it, false) {
                    getCurrentItem()?.let { item ->
                        val items = listOf(item)
                        // Private files under scoped storage need system approval. The outcome
                        // comes back to onActivityResult with code 2.
                        if (StoragePaths.isScopedStorage() && FILE_SOURCE_TYPE_PRIVATE == fileSourceType) {
                            deleteMediaItems(this@CutoutDetailFragment, items, 2)
                        } else {
                            viewModel.deleteMediaForever(items)
                        }
                    }
                }
            }
        }

        override fun onCollapse() {}

        override fun onExpand() {}

        /**
         * Shares the current item through its content Uri and MIME type.
         */
        override fun onHide() {
            context?.let { ctx ->
                getCurrentItem()?.let { item ->
                    shareMedia(this@CutoutDetailFragment, item.getContentUri(ctx), item.mimeType)
                }
            }
        }

        override fun onShow() {
            getCurrentItem()?.let {
                val bundle = arguments
                bundle?.getInt("key-editor_code")
                // Opens the editor for the current item.
                editMedia(this@CutoutDetailFragment, it)
            }
        }

        override fun onViewClick(view: View) {
            activity?.let { activity ->
                PopupMenu(activity.createPopupContext(), view).apply {
                    // The menu depends on the source type. moreMenuListener returns false, so no
                    // menu item is handled here.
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

    private inner class RenameCallback(private val item: MediaItem) :
        (String, String) -> Unit {
        override fun invoke(newName: String, newPath: String) {
            val items = listOf(item)
            // Under scoped storage the name and path are kept until the write-access result
            // arrives with code 3.
            if (StoragePaths.isScopedStorage()) {
                mNewItemName = newName
                mNewItemPath = newPath
                requestWriteAccess(this@CutoutDetailFragment, items, 3)
            } else {
                viewModel.renameItem(item, newName, newPath, itemUpdater)
            }
        }
    }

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

    /**
     * Copies a renamed item's new path and name onto the current item.
     */
    private inner class DetailItemUpdater : MediaSelectListener {
        override fun onItemSelected(item: MediaItem) {
            val currentItem = getCurrentItem() ?: return
            // Only a matching id is patched. The fields change in place, so anything holding
            // currentItem sees the new name and path.
            if (currentItem.mediaId == item.mediaId) {
                currentItem.path = item.path
                currentItem.fileName = item.fileName
            }
        }
    }
}

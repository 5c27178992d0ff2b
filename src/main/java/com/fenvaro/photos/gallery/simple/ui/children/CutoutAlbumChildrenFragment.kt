/*
 * Lists the media of one album, loaded through the activity-scoped AlbumViewModel, and adds a
 * select mode with a top bar (select all, clear, exit) and a bottom bar (delete, share). onCreate
 * reads the album path, source type, media type and title from the arguments before calling the
 * base onCreate; loadMedia then asks the view model for that album, and albumObserver pushes each
 * list into the adapter. For source type 0 under scoped storage, delete first goes through a
 * request whose RESULT_OK comes back to onActivityResult with code 2; otherwise it goes straight
 * to the view model. Tapping an item opens CutoutDetailActivity with a shared-element transition.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity
import com.fenvaro.photos.gallery.simple.widget.CutoutSelectBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import app.gallery.ui3.RenameDialogHelper
import app.filter.ui.FilterMediaAdapter
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.listener.SelectCallback
import app.gallery.listener.ViewActionListener
import app.gallery.media.BaseMediaFragment
import app.pinyin.StoragePaths
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.shareMediaItems
import simple.viewmodel.AlbumViewModel

class CutoutAlbumChildrenFragment : BaseMediaFragment() {

    /**
     * Both this flag and canSelect are only changed together in postSelectModeEvent, so the two
     * overrides always report the same value.
     */
    override fun isPickerMode(): Boolean = selectMode

    override fun getLayoutRes(): Int = R.layout.fragment_cutout_children

    override fun isPickerFragment(): Boolean = canSelect

    lateinit var toolbar: Toolbar
    private lateinit var selectTopView: SelectTopView
    private lateinit var selectBottomView: CutoutSelectBottomControlBar

    private val viewModel: AlbumViewModel by activityViewModels()
    private var canSelect = false
    private var selectMode = false
    private var albumPath: String? = null
    var albumTitle: String? = null
    /**
     * Overwritten in onCreate by args-media-type, which yields 0 when that key is missing, so this
     * default only lasts when there are no arguments.
     */
    private var mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
    /**
     * 0 selects the path that may need a system delete request under scoped storage; any other
     * value deletes through the view model directly.
     */
    private var fileSourceType = 0

    /**
     * The same instance is passed in setupViews and releaseResources, so it must stay one field
     * and not be recreated. The first item's bucket name becomes the title only when no album
     * title was given.
     */
    private val albumObserver = Observer<List<MediaItem>> { list ->
        setNoPhotosVisible(list.isEmpty())
        adapter.submitList(list)
        if (albumTitle == null && list.isNotEmpty()) {
            toolbar.title = list[0].bucketName
        }
    }

    private val selectTopCallback = object : SelectCallback {
        override fun selectAll() {
            this@CutoutAlbumChildrenFragment.selectAll()
        }

        override fun exitSelectMode() {
            this@CutoutAlbumChildrenFragment.exitSelectMode()
        }

        override fun clearSelection() {
            this@CutoutAlbumChildrenFragment.clearSelection()
        }

    }

    private val bottomCallback = object : ViewActionListener {
        override fun onBind() {
            val fragment = this@CutoutAlbumChildrenFragment
            // With no context nothing happens; the deletion is handed as a lambda to
            // RenameDialogHelper.confirmDelete, which decides when it runs.
            context?.let { ctx ->
                RenameDialogHelper.confirmDelete(ctx, false) {
                    // Scoped storage needs a system delete request for items from all sources
                    if (fileSourceType == 0) {
                        if (StoragePaths.isScopedStorage) {
                            // The 2 pairs with the request code 2 branch in onActivityResult,
                            // which then deletes the still-selected items.
                            deleteMediaItems(fragment, selectedItems, 2)
                        } else {
                            viewModel.deleteMediaForever(selectedItems, deleteCallback)
                        }
                    } else {
                        viewModel.deleteMediaForever(selectedItems, deleteCallback)
                    }
                }
            }
        }

        // Items whose thumb Uri is null are skipped, so the share list can be shorter than the
        // selection, and it is empty when there is no context.
        override fun onExpand() {
            val uris = java.util.ArrayList<android.net.Uri>()
            context?.let { ctx ->
                for (item in selectedItems) uris.add(item.getThumbUri(ctx) ?: continue)
            }
            shareMediaItems(this@CutoutAlbumChildrenFragment, uris)
        }

        override fun onViewClick(view: View) {}
        override fun setSelectionEnabled(enabled: Boolean) {}
        override fun onCollapse() {}
        override fun onHide() {}
        override fun onShow() {}
        override fun onAttach() {}

    }

    private val deleteCallback = object : SyncCallback {
        override fun onTotal(total: Int) {

        }

        override fun onProgress(progress: Int) {

        }

        // Leaving select mode after the delete completes hides both bars; total and progress
        // reports are ignored.
        override fun onComplete() {
            this@CutoutAlbumChildrenFragment.exitSelectMode()
        }
    }


    override fun createAdapter(): BaseGalleryAdapter {
        return FilterMediaAdapter(
            layoutInflater,
            stateObserver,
            itemListener
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are filled before super.onCreate is called; the key names must match what
        // the launching code put in the activity's extras.
        arguments?.apply {
            albumPath = getString("key-album-path")
            fileSourceType = getInt("key-file-source-type", 0)
            mediaType = getInt("args-media-type")
            albumTitle = getString("key-album-title")
        }
        super.onCreate(savedInstanceState)
    }

    override fun onViewReady(root: View) {
        toolbar = root.findViewById(R.id.children_toolbar)
        selectTopView = root.findViewById(R.id.select_top_bar)
        selectBottomView = root.findViewById(R.id.select_bottom_bar)
        toolbar.apply {
            // The back arrow finishes the activity outright instead of going back.
            setNavigationOnClickListener { activity?.finish() }
            title = albumTitle
        }
        selectTopView.initView()
        selectTopView.setSelectCallback(selectTopCallback)

        selectBottomView.mCallback = bottomCallback
    }

    override fun setupViews() {
        // observeForever is not tied to the view lifecycle, so releaseResources must remove this
        // same observer instance.
        viewModel.mediaItemsLiveData.observeForever(albumObserver)
    }

    override fun releaseResources() {
        viewModel.mediaItemsLiveData.removeObserver(albumObserver)
    }

    override fun loadMedia() {
        // With no album path nothing is requested and the list is never filled.
        albumPath?.let { viewModel.loadAlbumChildren(it, mediaType, fileSourceType) }
    }

    override fun postSelectModeEvent(enabled: Boolean) {
        super.postSelectModeEvent(enabled)
        canSelect = enabled
        selectMode = enabled
        // The same visibility goes to both bars, so they appear and disappear together.
        val visibility = if (enabled) View.VISIBLE else View.GONE
        selectTopView.visibility = visibility
        selectBottomView.visibility = visibility
    }

    override fun notifySelectionChanged() {
        super.notifySelectionChanged()
        selectTopView.setSelectCount(getSelectedCount())
        selectTopView.setAllSelected(isAllSelected())
        // Example: with 0 selected, the share and delete buttons and their layouts are all
        // disabled; with 1 or more, all four are enabled.
        val hasSelect = getSelectedCount() != 0
        selectBottomView.mShareButton.setEnabled(hasSelect)
        selectBottomView.mDeleteButton.setEnabled(hasSelect)
        selectBottomView.mShareLayout.setEnabled(hasSelect)
        selectBottomView.mDeleteLayout.setEnabled(hasSelect)
    }

    override fun onItemClicked(view: View, index: Int) {
        // Clicks are ignored when there is no activity.
        val detailAct = activity ?: return
        val item = adapter.getItem(index)
        if (item is MediaItem) {
            val i = Intent(detailAct, CutoutDetailActivity::class.java)
            // The position and item are stored through the base class before the detail screen
            // starts.
            saveDetailPosition(index)
            saveDetailItems(item)
            val fromFragment = CutoutAlbumChildrenFragment::class.simpleName
            // When the fragment has arguments these keys are written into that same Bundle, so
            // they stay in it afterwards.
            val args = (arguments ?: Bundle()).apply {
                putParcelable("args-items", item)
                putString("args-from-fragment", fromFragment)

                // -1 is written as the max select count for the detail screen.
                putInt(
                    "args-max-select-count",
                    -1
                )
            }
            i.putExtras(args)

            // The tapped view is paired with the item's mediaId as text, which serves as the
            // shared-element name.
            val options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    detailAct,
                    Pair(
                        view,
                        item.mediaId.toString()
                    )
                )
                    .toBundle()

            // Request code 1 has no branch in onActivityResult below, so only the host activity's
            // re-enter handling reacts to the return.
            startActivityForResult(i, 1, options)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                2 -> {
                    // RESULT_OK for request 2 triggers the final delete only under scoped storage,
                    // matching the branch in onBind that sent the request.
                    if (StoragePaths.isScopedStorage) {
                        viewModel.deleteMediaForever(selectedItems, deleteCallback)
                    }
                }
            }
        }
    }

    companion object

}

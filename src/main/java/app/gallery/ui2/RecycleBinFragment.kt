/*
 * Shows the recycle bin as an album child screen. It loads the bin's items through a
 * GalleryRecyclerBinTask, shows or hides a hint depending on whether the list is empty, and
 * handles the bottom bar's delete and collapse actions. Each action copies selectedItems into
 * selectedItems2. Under scoped storage it passes that copy to a helper and finishes in
 * onActivityResult; otherwise it asks for confirmation in a dialog and calls the view model
 * directly.
 */
package app.gallery.ui2

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.viewModelScope
import app.gallery.callback.LoadStateListener
import app.gallery.model.FileItem
import app.gallery.viewmodel.GalleryRecyclerBinTask
import app.gallery.viewmodel.addToMemory
import app.gallery.viewmodel.restoreFromRecyclerBin
import app.gallery.viewmodel.restoreTrashedFeatureItems
import app.pinyin.StoragePaths
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.trashMediaItems
import com.fenvaro.photos.gallery.common.lib.R
import app.gallery.ui3.RenameDialogHelper.confirmDelete
import kotlinx.coroutines.launch
import dialog.DialogPresets.showRestoreDialog

/**
 * 回收站
 */
class RecycleBinFragment : AlbumChildFragment() {
    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun getLayoutRes(): Int = R.layout.fragment_recycler_bin

    override fun getBottomBarCallback(): LoadStateListener = actionCallback
    /**
     * Assigned in onViewReady and read by onMediaListChanged, so a list change must not arrive
     * before the view is ready or the lateinit access throws.
     */
    private lateinit var permanentlyDeleteHint: AppCompatTextView

    override fun loadMedia() {
        // Launched in the view model's scope, so the load is tied to the view model's lifetime
        // rather than the fragment's view.
        viewModel.viewModelScope.launch { GalleryRecyclerBinTask(viewModel, 1, false, spanCount, columnCount).load() }
    }

    override fun onMediaListChanged(list: List<FileItem>) {
        super.onMediaListChanged(list)
        // The hint shows only while the bin holds items; an empty list sets it to GONE, so it
        // takes no space.
        if (list.isNotEmpty()) {
            permanentlyDeleteHint.visibility = View.VISIBLE
        } else {
            permanentlyDeleteHint.visibility = View.GONE
        }
    }

    /**
     * Only onDeleteClick and onCollapse act; every other callback is empty.
     */
    private val actionCallback = object : LoadStateListener {
        override fun onDeleteClick() {
            if (StoragePaths.isScopedStorage) {
                // The copy gives onActivityResult a fixed set to act on, even if the live
                // selection changes while the request is open.
                selectedItems2.clear()
                selectedItems2.addAll(selectedItems)
                deleteMediaItems(this@RecycleBinFragment, selectedItems2, 2)
            } else {
                context?.let {
                    // The copy and the view model call run only after the user confirms;
                    // cancelling leaves selectedItems2 and the bin unchanged.
                    confirmDelete(it, false) {
                        selectedItems2.clear()
                        selectedItems2.addAll(selectedItems)
                        mProgressDialog.setTitleText(R.string.fenvaro_waiting_deleting)
                        viewModel.dropMedia(selectedItems2)
                    }
                }
            }
        }

        override fun onCollapse() {
            if (StoragePaths.isScopedStorage) {
                selectedItems2.clear()
                selectedItems2.addAll(selectedItems)
                trashMediaItems(this@RecycleBinFragment, selectedItems2)
            } else {
                // 非作用域存储
                context?.let {
                    // The progress dialog title is set before restoreFromRecyclerBin starts
                    // reporting through progressListener.
                    showRestoreDialog(it) {
                        selectedItems2.clear()
                        selectedItems2.addAll(selectedItems)
                        mProgressDialog.setTitleText(R.string.other_project_photos_selection_cabmode_menu_restore_photo)
                        viewModel.restoreFromRecyclerBin(selectedItems2, viewModel.progressListener)
                    }
                }
            }
        }

        override fun onLoadStart() {
        }

        override fun onLoadFinish() {
        }

        override fun onMoreClick(anchorView: View) {
        }

        override fun onShareClick() {
        }

        override fun onHide() {
        }

        override fun onShow() {
        }

        override fun onAttach() {
        }

        override fun onFavoriteClick(isFav: Boolean) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK change nothing, so select mode stays active.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 2 is the one passed to deleteMediaItems in onDeleteClick.
                2 -> {
                    if (StoragePaths.isScopedStorage) {
                        // On success this acts on the copy in selectedItems2 and then leaves
                        // select mode.
                        viewModel.markMediaTrashed(selectedItems2)
                        exitSelectMode()
                    }
                }

                // Request code 7 uses the same copy; the items are also passed to addToMemory
                // before select mode ends.
                7 -> {
                    if (StoragePaths.isScopedStorage) {
                        viewModel.restoreTrashedFeatureItems(selectedItems2)
                        viewModel.addToMemory(selectedItems2)
                        exitSelectMode()
                    }
                }
            }
        }
    }

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        permanentlyDeleteHint = view.findViewById(R.id.cgallery_recycleBin_hint)
        permanentlyDeleteHint.text =
            getString(R.string.other_project_photos_trash_ui_trash_info, if (StoragePaths.isScopedStorage) "30" else "15")
        mSelectBottomControlBar.isRecycler = true
        titleView.setText(R.string.simple_gallery_recycle_bin)
    }
}

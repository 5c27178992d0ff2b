/*
 * Shows the private album by reusing the album-child screen, but it loads private media, sets a
 * fixed title and marks the bottom bar as private. The bottom bar callback handles only restore
 * and delete. Restore runs the view model's restore on the selected items from the block passed to
 * the decryption dialog, and removals it reports reload the list under scoped storage. Under
 * scoped storage, a hint shows while the list has items, and onResume shows uninstall tips until
 * key_privacy_tips reads true.
 */
package app.gallery.ui2

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.gallery.callback.LoadStateListener
import app.gallery.callback.MediaListDiffCallback
import app.gallery.model.FileItem
import app.pinyin.StoragePaths
import app.security.SecurePreferences
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.privacy.ui.UninstallTipsDialog
import app.gallery.ui3.RenameDialogHelper.confirmDelete
import app.gallery.viewmodel.restoreFromPrivateAlbum
import dialog.DialogPresets.showDecryptionDialog

open class PrivateFragment : AlbumChildFragment() {

    private lateinit var privacyHint: AppCompatTextView

    final override fun loadMedia() {
        // Loads type 1 with live loading off and does not use albumItem.
        viewModel.loadPrivateMedia(1, false, spanCount, columnCount)
    }

    final override fun onMediaListChanged(list: List<FileItem>) {
        super.onMediaListChanged(list)
        // Runs for each result after the base hook, so the hint follows the current display list.
        privacyHint.visibility =
            if (StoragePaths.isScopedStorage && list.isNotEmpty()) View.VISIBLE else View.GONE
    }

    final override fun onResume() {
        super.onResume()

        // Refreshes the top bar counts when the fragment resumes while still in select mode.
        if (inSelectMode) notifySelectionChanged()
        context?.let { ctx ->
            if (StoragePaths.isScopedStorage && !SecurePreferences.getInstance(ctx).defaultPrefs
                    .getBoolean("key_privacy_tips", false)
            ) {
                // Shown on each resume until the key_privacy_tips preference reads true.
                UninstallTipsDialog(ctx).show()
            }
        }
    }

    final override fun onViewReady(view: View) {
        super.onViewReady(view)
        // UI 初始化
        titleView.setText(R.string.cloud_share_private)
        privacyHint = view.findViewById(R.id.cgallery_privacy_hint)
        mSelectBottomControlBar.isPrivate = true
    }

    final override fun getLayoutRes(): Int = R.layout.fragment_private

    private val mediaCallback2 = PrivateMediaCallback(this)

    /**
     * Only removals matter here: under scoped storage they trigger a full reload, while adds and
     * selections are ignored.
     */
    private class PrivateMediaCallback(private val fragment: PrivateFragment) :
        MediaListDiffCallback {
        override fun onItemsAdded(mediaList: List<MediaItem>) = Unit

        override fun onItemsRemoved(mediaList: List<MediaItem>) {
            if (StoragePaths.isScopedStorage) fragment.loadMedia()
        }

        override fun onItemSelected(item: MediaItem) = Unit

    }

    final override fun getBottomBarCallback(): LoadStateListener = toolbarListener

    /**
     * onAttach restores (decrypts) the selection, and onDeleteClick deletes it after confirmation.
     */
    private val toolbarListener = object : LoadStateListener {
        override fun onAttach() {
            context?.let { ctx ->
                showDecryptionDialog(ctx) {
                    // The progress title is set before the restore starts, inside the block passed
                    // to showDecryptionDialog.
                    mProgressDialog.setTitleText(R.string.cgallery_private_decrypting)
                    viewModel.restoreFromPrivateAlbum(
            selectedItems,
            viewModel.progressListener,
            mediaCallback2
                    )
                }
            }
        }

        override fun onDeleteClick() {
            context?.let { ctx ->
                confirmDelete(ctx, false) { _ ->
                    deleteItems(true)
                }
            }
        }

        override fun onLoadStart() = Unit

        override fun onLoadFinish() = Unit

        override fun onShareClick() = Unit

        override fun onFavoriteClick(isFav: Boolean) = Unit

        override fun onShow() = Unit

        override fun onHide() = Unit

        override fun onMoreClick(anchorView: View) = Unit

        override fun onCollapse() = Unit

    }

}

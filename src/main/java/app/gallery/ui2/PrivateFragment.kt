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
import deletion.confirmDelete
import privatealbum.showDecryptionDialog

/**
 * Private album screen. It ignores albumItem and always loads the private media set.
 */
open class PrivateFragment : AlbumChildFragment() {

    private lateinit var privacyHint: AppCompatTextView

    final override fun loadMedia() {
        // Always loads with live layout off.
        viewModel.loadPrivateMedia(1, false, spanCount, columnCount)
    }

    final override fun onMediaListChanged(list: List<FileItem>) {
        super.onMediaListChanged(list)
        // The hint shows only on scoped storage when the private list has items.
        privacyHint.visibility =
            if (StoragePaths.isScopedStorage() && list.isNotEmpty()) View.VISIBLE else View.GONE
    }

    final override fun onResume() {
        super.onResume()

        if (inSelectMode) notifySelectionChanged()
        context?.let { ctx ->
            if (StoragePaths.isScopedStorage() && !SecurePreferences.getInstance(ctx).defaultPrefs
                    .getBoolean("key_privacy_tips", false)
            ) {
                UninstallTipsDialog(ctx).show()
            }
        }
    }

    final override fun onViewReady(view: View) {
        super.onViewReady(view)
        // UI 初始化
        titleView.setText(R.string.cloud_share_private)
        privacyHint = view.findViewById(R.id.cgallery_privacy_hint)
        selectBottomControlBar.isPrivate = true
    }

    final override fun getLayoutRes(): Int = R.layout.fragment_private

    /**
     * Passed to the restore call so that removed items trigger a reload.
     */
    private val mediaCallback2 = PrivateMediaCallback(this)

    private class PrivateMediaCallback(private val fragment: PrivateFragment) :
        MediaListDiffCallback {
        override fun onItemsAdded(mediaList: List<MediaItem>) = Unit

        override fun onItemsRemoved(mediaList: List<MediaItem>) {
            // On scoped storage the list is reloaded after items leave the private album.
            if (StoragePaths.isScopedStorage()) fragment.loadMedia()
        }

        override fun onItemSelected(item: MediaItem) = Unit

    }

    final override fun getSelectBottomCallback(): LoadStateListener? = toolbarListener

    /**
     * onAttach restores (decrypts) the selection, and onBind deletes it after confirmation.
     */
    private val toolbarListener = object : LoadStateListener {
        override fun onAttach() {
            context?.let { ctx ->
                ctx.showDecryptionDialog {
                    progressDialog.showProgress(R.string.cgallery_private_decrypting)
                    viewModel.restoreFromPrivateAlbum(
            selectedItems,
            mediaCallback2
                    )
                }
            }
        }

        override fun onBind() {
            context?.let { ctx ->
                confirmDelete(ctx, false) { _ ->
                    deleteItems(true)
                }
            }
        }

    }

}

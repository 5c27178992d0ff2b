package app.ui.callbacks

import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.callback.MediaItemsClickListener
import app.pinyin.StoragePaths
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.moveToTrash
import app.ui.gallery.requestWriteAccess

internal class MediaActionListener(private val adapter: BaseAlbumFragment) : MediaItemsClickListener {
    override fun onMediaItemsClick(mediaItems: List<MediaItem>, clickType: Int) {
        // Empty selections are ignored. The list is copied before it is handed on.
        if (mediaItems.isEmpty()) return
        val items = ArrayList(mediaItems)
        when (clickType) {
            0 // 删除
            -> {
                // On scoped storage, select mode moves items to trash and otherwise deletion uses
                // request code 2. On older storage the view model works behind a progress message.
                if (StoragePaths.isScopedStorage()) {
                    if (adapter.isSelectMode) adapter.moveToTrash(items) else deleteMediaItems(adapter, items, 2)
                } else {
                    adapter.progressDialog().setMessageRes(R.string.fenvaro_waiting_deleting)
                    if (adapter.isSelectMode) adapter.galleryViewModel().trashMedia(items) else adapter.galleryViewModel().deleteMedia(items)
                }
            }
            // Type 1 acts only on scoped storage. Items are kept in pendingItems while write
            // access is requested with code 6.
            1 -> {
                if (StoragePaths.isScopedStorage()) {
                    adapter.pendingItems.clear()
                    adapter.pendingItems.addAll(items)
                    requestWriteAccess(adapter, items, 6)
                }
            }
        }
    }
}

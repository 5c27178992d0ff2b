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
                // deleteToTrash (the delete dialog's answer) sends items to the recycle bin, else they
                // are deleted (request code 2 on scoped storage). On older storage the view model
                // works behind a progress message.
                if (StoragePaths.isScopedStorage) {
                    if (adapter.deleteToTrash) moveToTrash(adapter, items) else deleteMediaItems(adapter, items, 2)
                } else {
                    adapter.progressDialog().setTitleText(R.string.fenvaro_waiting_deleting)
                    if (adapter.deleteToTrash) adapter.galleryViewModel().moveMediaToTrash(items) else adapter.galleryViewModel().dropMedia(items)
                }
            }
            // Type 1 acts only on scoped storage. Items are kept in pendingItems while write
            // access is requested with code 6.
            1 -> {
                if (StoragePaths.isScopedStorage) {
                    adapter.pendingItems.clear()
                    adapter.pendingItems.addAll(items)
                    requestWriteAccess(adapter, items, 6)
                }
            }
        }
    }
}

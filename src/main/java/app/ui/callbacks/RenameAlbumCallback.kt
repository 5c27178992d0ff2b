package app.ui.callbacks

import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import app.gallery.viewmodel.RenameAlbumTask
import app.pinyin.StoragePaths
import kotlin.jvm.internal.Lambda

internal class RenameAlbumCallback(private val adapter: BaseAlbumFragment, private val albumItem: AlbumItem) : Lambda<Unit>(2), Function2<String, String, Unit> {
    override fun invoke(newAlbumName: String, ignored: String) {
        adapter.newAlbumName = newAlbumName
        // On scoped storage, details of the selected albums load with mode 1 instead of renaming
        // here. Otherwise RenameAlbumTask runs with the view model's progress listener.
        if (StoragePaths.isScopedStorage()) {
            adapter.albumItems.clear()
            adapter.albumItems.addAll(adapter.selectedItems)
            adapter.galleryViewModel().loadAlbumDetails(adapter.albumItems, adapter.sortMode, 1)
        } else {
            adapter.progressDialog().setMessageRes(R.string.cgallery_album_renaming)
            val viewModel = adapter.galleryViewModel()
            val progressListener = viewModel.progressListener
            androidx.lifecycle.i_2.G(com.bumptech.glide.g_2.o(viewModel), null, RenameAlbumTask(viewModel, albumItem, newAlbumName, progressListener, null), 3)
        }
    }
}

/*
 * Handles a confirmed album rename by first storing the new name on the fragment. On scoped
 * storage it snapshots the selected albums into albumItems and asks the view model for their
 * details with code 1. Otherwise it shows a renaming title on the progress dialog and runs
 * RenameAlbumTask in the view model's scope. The second argument is not used.
 */
package app.ui.callbacks

import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import app.gallery.viewmodel.RenameAlbumTask
import app.pinyin.StoragePaths
import kotlin.jvm.internal.Lambda
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class RenameAlbumCallback(private val adapter: BaseAlbumFragment, private val albumItem: AlbumItem) : Lambda<Unit>(2), Function2<String, String, Unit> {
    override fun invoke(newAlbumName: String, ignored: String) {
        adapter.newAlbumName = newAlbumName
        if (StoragePaths.isScopedStorage) {
            adapter.albumItems.clear()
            adapter.albumItems.addAll(adapter.selectedItems)
            adapter.galleryViewModel().getAlbumDetail(adapter.albumItems, adapter.albumDetailListener, 1)
        } else {
            adapter.progressDialog().setTitleText(R.string.cgallery_album_renaming)
            val viewModel = adapter.galleryViewModel()
            val progressListener = viewModel.progressListener
            viewModel.viewModelScope.launch { RenameAlbumTask(viewModel, albumItem, newAlbumName, progressListener).run() }
        }
    }
}

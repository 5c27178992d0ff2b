/*
 * Shows albums in a seven-column grid, reading them from the LibViewModel shared across the
 * activity and reloading them there when a sort is applied.
 */
package app.gallery.album

import androidx.fragment.app.activityViewModels
import app.ui.callbacks.BaseAlbumFragment
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.lib.gallery.R
import kotlinx.coroutines.launch
import sort.SortManager
import viewmodel.LibViewModel
import viewmodel.refreshFileManagerAlbum

class AlbumFragment : BaseAlbumFragment() {

    override fun getLayoutId()= R.layout.fragment_album

    private val viewModel : LibViewModel by activityViewModels()

    override fun getAlbumLiveData()= viewModel.albumsLiveData

    override fun applySort(sortManager: SortManager) {
        // Launched in the view model's scope, so the reload outlives this fragment.
        viewModel.viewModelScope.launch { viewModel.refreshFileManagerAlbum() }
    }

    override fun getSpanCount()=7
}

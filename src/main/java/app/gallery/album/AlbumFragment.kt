package app.gallery.album

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.lib.gallery.R
import kotlinx.coroutines.launch
import sort.SortManager
import ui.BaseGalleryFragment
import viewmodel.LibViewModel
import viewmodel.refreshFileManagerAlbum

class AlbumFragment : BaseGalleryFragment() {

    override fun getLayoutId()= R.layout.fragment_album

    /**
     * Scoped to the activity, so sibling fragments observe the same albumsLiveData.
     */
    private val viewModel : LibViewModel by activityViewModels()

    override fun getLiveData()= viewModel.albumsLiveData

    override fun refreshAlbums(sortManager: SortManager) {
        // Launched in viewModelScope, so the refresh continues after this fragment is destroyed.
        viewModel.viewModelScope.launch { viewModel.refreshFileManagerAlbum() }
    }

    override fun getSpanCount()=7
}

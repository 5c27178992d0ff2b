package app.search

import androidx.lifecycle.i_2
import app.gallery.media.ScaleSupport
import app.gallery.model.SearchResultItem
import app.gallery.ui2.AlbumChildFragment
import app.gallery.viewmodel.SearchResultItemClickTask
import com.bumptech.glide.g_2
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import editor.ui.CollageObserver
import gallery.repository.GalleryLiveDataHolder

class SearchAlbumFragment : AlbumChildFragment() {
    var selectedItem: SearchResultItem? = null
    val mediaObserver2 = CollageObserver(this, 2)

    /**
     * Loads the media of the selected search result.
     */
    override fun loadMedia() {
        val item = selectedItem
        // Nothing loads until selectedItem has been set.
        if (item != null) {
            val viewModel = searchViewModel()
            i_2.G(
                g_2.o(viewModel), null, SearchResultItemClickTask(
                    viewModel, item, null
                ), 3
            )
        }
    }

    override fun setupViews() {
        val viewModel = searchViewModel()
        // mediaObserver2 is attached here and detached in releaseResources, so the two must stay
        // paired.
        viewModel.searchResultItem.f(mediaObserver2)
    }

    override fun onItemClick(item: MediaItem) {
        val mediaItems = mediaAdapter().items() as List<MediaItem>
        // T0 picks the holder for the adapter's current items: recycleBinDataLiveData when true,
        // favoriteDataLiveData otherwise.
        if (T0) {
            val mediaItemsLiveData = GalleryLiveDataHolder.recycleBinDataLiveData
            mediaItemsLiveData.l(mediaItems)
        } else {
            val mediaItemsLiveData = GalleryLiveDataHolder.favoriteDataLiveData
            mediaItemsLiveData.l(mediaItems)
        }
        B0 = true
    }

    override fun onItemSelected(count: Int) {
        if (T0) {
            // T0 also picks which holder receives the selected count.
            GalleryLiveDataHolder.mediaTypeLiveData.l(count)
        } else {
            val urisLiveData = GalleryLiveDataHolder.countLiveData
            urisLiveData.l(count)
        }
    }

    override val layoutMode: Int
        get() = defaultMode

    override val scaleListener: ScaleRecyclerView.OnScaleListener?
        get() = ScaleSupport.ScaleListener(this)

    override fun releaseResources() {
        searchViewModel().searchResultItem.j(mediaObserver2)
    }

    override val columnCount: Int
        get() {
            // The grid always has 4 columns, whatever the parent's value.
            super.columnCount
            return 4
        }

    companion object {
        const val defaultMode: Int = 0
    }
}

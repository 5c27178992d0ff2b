package app.search

import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.gallery.media.BaseMediaFragment
import app.gallery.model.SearchResultItem
import app.gallery.ui2.AlbumChildFragment
import app.gallery.viewmodel.clickSearchResultItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import gallery.repository.GalleryLiveDataHolder
import kotlinx.coroutines.launch

class SearchAlbumFragment : AlbumChildFragment() {
    var selectedItem: SearchResultItem? = null

    /**
     * Shows the selected result: its media, its title and counts. On the first item loadMedia runs
     * before selectedItem is set, so it starts no load.
     */
    val mediaObserver2 = Observer<SearchResultItem?> { item ->
        if (item != null) {
            if (selectedItem == null) {
                loadMedia()
            }
            selectedItem = item
            // A fresh list on every change, so the adapter always receives a new instance.
            val items = ArrayList<MediaItem>()
            items.addAll(item.mediaList)
            mediaItems = items
            setNoPhotosVisible(items.isEmpty())
            adapter.submitList(items)
            // A null title leaves the title as it was.
            item.title?.let { titleView.text = it }
            updateSubtitle(item.imageCount, item.videoCount)
        }
    }

    /**
     * Loads the media of the selected search result.
     */
    override fun loadMedia() {
        val item = selectedItem
        // Nothing loads until selectedItem has been set.
        if (item != null) {
            val viewModel = viewModel
            viewModel.viewModelScope.launch { clickSearchResultItem(viewModel, item) }
        }
    }

    override fun setupViews() {
        val viewModel = viewModel
        // mediaObserver2 is attached here and detached in releaseResources, so the two must stay
        // paired.
        viewModel.searchResultItem.observeForever(mediaObserver2)
    }

    override fun saveDetailItems(item: MediaItem?) {
        val mediaItems = adapter.getCurrentList() as List<MediaItem>
        // Picker mode picks the holder for the adapter's current items: recycleBinDataLiveData
        // when set, favoriteDataLiveData otherwise.
        if (isPickerMode()) {
            val mediaItemsLiveData = GalleryLiveDataHolder.recycleBinDataLiveData
            mediaItemsLiveData.value = mediaItems
        } else {
            val mediaItemsLiveData = GalleryLiveDataHolder.favoriteDataLiveData
            mediaItemsLiveData.value = mediaItems
        }
        isDetailOpened = true
    }

    override fun saveDetailPosition(count: Int) {
        if (isPickerMode()) {
            // Picker mode also picks which holder receives the position.
            GalleryLiveDataHolder.mediaTypeLiveData.value = count
        } else {
            val urisLiveData = GalleryLiveDataHolder.countLiveData
            urisLiveData.value = count
        }
    }

    override fun getLayoutMode(): Int = defaultMode

    override fun createScaleListener(): ScaleRecyclerView.OnScaleListener? =
        BaseMediaFragment.ScaleListener(this)

    override fun releaseResources() {
        viewModel.searchResultItem.removeObserver(mediaObserver2)
    }

    // The grid always has 4 columns, whatever the parent's value.
    override fun getDefaultColumnCount(): Int = 4

    companion object {
        const val defaultMode: Int = 0
    }
}

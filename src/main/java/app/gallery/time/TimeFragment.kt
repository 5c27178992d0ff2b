package app.gallery.time

import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.gallery.ui2.AlbumChildFragment
import app.gallery.viewmodel.clickTimeLocationItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import kotlinx.coroutines.launch

/**
 * The media of one year or place picked on the search screen. The pick arrives through the shared
 * view model's timeLocationItem; a data change reloads it from the repository.
 */
class TimeFragment : AlbumChildFragment() {
    var timeLocationItem: TimeLocationItem? = null

    private val itemObserver = Observer<TimeLocationItem?> { item ->
        if (item != null) {
            timeLocationItem = item
            val items = ArrayList<MediaItem>(item.mediaItems)
            mediaItems = items
            setNoPhotosVisible(items.isEmpty())
            adapter.submitList(items)
            item.title?.let { titleView.text = it }
            updateSubtitle(item.imageCount, item.videoCount)
        }
    }

    /** Nothing loads until an item has been picked. */
    override fun loadMedia() {
        val item = timeLocationItem ?: return
        val viewModel = viewModel
        viewModel.viewModelScope.launch { clickTimeLocationItem(viewModel, item) }
    }

    override fun setupViews() {
        viewModel.timeLocationItem.observeForever(itemObserver)
    }

    override fun releaseResources() {
        viewModel.timeLocationItem.removeObserver(itemObserver)
    }
}

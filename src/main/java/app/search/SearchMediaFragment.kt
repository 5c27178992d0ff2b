/*
 * Reuses the album child fragment to show search media in a four-column grid, with no toolbar, no
 * pinch scaling and no long-press selection. setupViews starts a forever observer on
 * SelectedMediaHolder, and each emitted list goes straight into the adapter. releaseResources must
 * run to detach it. Before a detail view opens, the current list and position are written to
 * GalleryLiveDataHolder. Picker mode selects a different pair of holders.
 */
package app.search

import android.view.View
import androidx.lifecycle.Observer
import app.gallery.ui2.AlbumChildFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import gallery.repository.GalleryLiveDataHolder

class SearchMediaFragment : AlbumChildFragment() {

    private val refreshCallback = Observer<List<MediaItem>?> {
        adapter.submitList(it)
    }

    override fun getLayoutMode(): Int {
        return -1
    }

    override fun setupViews() {
        // observeForever is not tied to the view lifecycle, so updates keep reaching the adapter
        // until releaseResources removes the callback.
        SelectedMediaHolder.selectedMediaLiveData.observeForever(refreshCallback)
    }

    override fun createScaleListener(): ScaleRecyclerView.OnScaleListener? {
        return null
    }

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        toolbar.visibility = View.GONE
    }

    // Search results never enter selection by long-press.
    override fun selectsOnLongPress(): Boolean = false

    override fun getDefaultColumnCount(): Int {
        return 4
    }

    override fun saveDetailItems(item: MediaItem?) {
        (adapter.getCurrentList() as List<MediaItem>).also {
            if (isPickerMode()) {
                GalleryLiveDataHolder.recycleBinDataLiveData.value = it
            } else {
                GalleryLiveDataHolder.favoriteDataLiveData.value = it
            }
        }
        isDetailOpened = true
    }

    override fun saveDetailPosition(count: Int) {
        if (isPickerMode()) {
            GalleryLiveDataHolder.mediaTypeLiveData.value = count
        } else {
            GalleryLiveDataHolder.countLiveData.value = count
        }
    }

    override fun releaseResources() {
        SelectedMediaHolder.selectedMediaLiveData.removeObserver(refreshCallback)
    }

    companion object {
        const val NO_VALUE = 0
    }
}

package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.media.BaseMediaFragment
import app.gallery.result.ItemsResult
import simple.viewmodel.SelectViewModel
import app.picker.MultiPickerAdapter
import app.gallery.listener.SelectionModeListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import gallery.repository.GalleryLiveDataHolder
import java.util.Collections

/**
 * Shows the media of one album in a selectable list.
 */
class AlbumPickerFragment2 : BaseMediaFragment() {

    companion object {
    }

    /** The album being displayed. */
    var albumItem: AlbumItem? = null

    /**
     * ViewModel for this fragment — scoped to the parent activity.
     */
    private val viewModel by activityViewModels<SelectViewModel>()

    /**
     * Maximum number of items that can be selected.
     */
    var maxCount: Int = 9

    /**
     * Passed to the ViewModel when loading the album's media.
     */
    var default = 1

    /**
     * The current list of MediaItem loaded from ViewModel.
     */
    private var mediaItems: List<MediaItem> = emptyList()



    override fun getLayoutMode(): Int = 1

    override fun getLayoutRes(): Int = R.layout.fragment_select_list

    override fun createScaleListener(): ScaleRecyclerView.OnScaleListener? = BaseMediaFragment.ScaleListener(this)

    override fun getDefaultColumnCount(): Int {
        // The base value is ignored; the grid always starts with 4 columns.
        super.getDefaultColumnCount()
        return 4
    }

    override fun getMaxSelectCount(): Int = maxCount

    /**
     * Load media for this album.
     */
    override fun loadMedia() {
        viewModel.getSelectAlbumChildrenList(
            albumItem,
            default,
            spanCount,
            columnCount,
            false,
            emptyList(),
            false
        )
    }

    /**
     * Observe ViewModel live data and bind results to UI.
     */
    override fun setupViews() {
        // Tied to the view lifecycle so the observer is dropped when the view is destroyed but the
        // activity-scoped ViewModel lives on.
        viewModel.albumChildrenResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The empty state follows mediaItems, while the adapter receives displayList,
                // which can hold other rows.
                setNoPhotosVisible(it.mediaItems.isEmpty())
                mediaItems = it.mediaItems
                adapter.submitList(it.displayList)
            }
        })
    }

    override fun releaseResources() {}

    override fun createAdapter(): BaseGalleryAdapter {
        return MultiPickerAdapter(
            layoutInflater,
            stateObserver,
            itemListener,
            selectionListener
        )
    }

    private val selectionListener = object : SelectionModeListener {
        // Reported active only for single selection.
        override fun isActive(): Boolean = maxCount == 1
        override fun onModeChanged(mode: Int) {}
        override fun onReset() {}
    }

    override fun notifySelectionChanged() {
        super.notifySelectionChanged()
        val layoutManager = layoutManager
        // Only the visible rows are rebound, e.g. start 10 and end 25 rebinds 16 items from
        // position 10; with no layout manager the count is 0.
        val start = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val end = layoutManager?.findLastVisibleItemPosition() ?: -1
        adapter.notifyItemRangeChanged(start, end - start + 1)
    }

    /**
     * Clears the album result shared through the activity-scoped ViewModel.
     */
    override fun onDetach() {
        super.onDetach()
        // Another fragment sharing this activity-scoped ViewModel would otherwise still see this
        // album's result.
        viewModel.albumChildrenResult.value = ItemsResult()
    }

    /**
     * Save the max select count and album for recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys are prefixed with the class name, e.g. "AlbumPickerFragment2key-album-item".
        val className = AlbumPickerFragment2::class.java.simpleName
        outState.putInt(
            "${className}key-max-select-count",
            maxCount
        )
        outState.putParcelable("${className}key-album-item", albumItem)
    }

    override fun restoreState(savedInstanceState: Bundle) {
        val className = AlbumPickerFragment2::class.java.simpleName
        // Yields 0 if the key is missing from the bundle.
        maxCount = savedInstanceState.getInt("${className}key-max-select-count")
        albumItem = savedInstanceState.getParcelable("${className}key-album-item")
    }

    /**
     * Publishes the loaded media list.
     */
    override fun saveDetailItems(item: MediaItem?) {
        // The whole loaded list is published regardless of the argument.
        GalleryLiveDataHolder.recycleBinDataLiveData.value = mediaItems
    }

    /**
     * Publishes the index of the item at [position] within the loaded media list.
     */
    override fun saveDetailPosition(position: Int) {
        var index = position
        val item = adapter.getItem(position)
        if (item is MediaItem) {
            // The adapter position can include non-media rows, so the list index is found by
            // search; this needs mediaItems sorted by SORT_COMPARATOR and gives a negative value
            // when the item is absent.
            index = Collections.binarySearch(mediaItems, item, MediaItem.COMPARATOR)
        }
        // Absent items and out-of-range positions fall back to the first item.
        if (index < 0 || index >= mediaItems.size) {
            index = 0
        }
        GalleryLiveDataHolder.mediaTypeLiveData.value = index
    }

}

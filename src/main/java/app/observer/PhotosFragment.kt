/*
 * Shows the media timeline, with group header rows and their items in a configurable number of
 * columns, and keeps per-group selection state so that a header can tell whether every one of its
 * items is selected. Selection events pass through updateSelection into groupMap, which is keyed
 * by each item's pickText for the current timeLineType, and the matching header row is then
 * redrawn. The timeline type is read from preferences in onAttach, published to TimeLineSettings
 * in onViewReady, and reloaded whenever a KEY_TYPE settings change arrives. Observers added in
 * setupViews are not tied to the lifecycle, so releaseResources must remove them.
 */
package app.observer

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewModelScope
import app.click.TimelineAdapter
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.callback.ActionCallback
import app.gallery.callback.TimelineGroupListener
import app.gallery.ui.GallerySelectFragment
import app.gallery.viewmodel.RefreshTimeLineTask
import app.gallery.viewmodel.TimeLineDetailLoader
import app.search.SearchFragment
import app.security.SecurePreferences
import app.ui.gallery.addFragmentWithDefaults
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import home.events.MediaItemPositionEvent
import kotlinx.coroutines.launch

open class PhotosFragment : GallerySelectFragment() {

    companion object {
        /**
         * Also serves as the "add" action code that updateSelection receives in event.position; 1
         * means remove.
         */
        const val initialIndex = 0
    }

    /**
     * isAllSelected compares the selection size against the sum of this and videoCount.
     */
    var imageCount: Int = 0
    var videoCount: Int = 0
    /**
     * Default 2 here and in onAttach; onAttach replaces it with the stored preference before any
     * view work.
     */
    var timeLineType = 2
    /**
     * Selected items grouped by pickText(timeLineType); a LinkedHashMap, so groups keep their
     * first-seen order.
     */
    private val groupMap: MutableMap<String, MutableList<MediaItem>> = LinkedHashMap()
    private val selectionListener = object : TimelineGroupListener {
        override fun isGroupSelectable(timeLineInfo: TimeLineGroupItem): Boolean {
            // True only when the header's group has an entry whose size equals itemCount, e.g. 6
            // of 6 selected; a missing group gives false.
            return groupMap[timeLineInfo.pickText(timeLineType)]?.let { group ->
                timeLineInfo.itemCount == group.size
            } ?: false
        }

        override fun onGroupCheckChanged(position: Int, checked: Boolean) {
            // Select every item from the group header up to the next group header
            for (i in position until adapter.itemCount) {
                setItemSelected(i, checked)
                if (adapter.getItem(i) is TimeLineGroupItem) {
                    break
                }
            }
        }
    }

    private val openChildListener = object : ActionCallback {
        // Does nothing unless the host activity is an AppCompatActivity.
        override fun onAction() {
            (activity as? AppCompatActivity)?.let { activity ->
                activity.addFragmentWithDefaults(
                    SearchFragment.newInstance(null),
                    R.id.child_fragment_container,
                    SearchFragment::class.simpleName
                )
            }
        }
    }

    final override fun getLayoutRes() = R.layout.fragment_photos

    override fun getLayoutMode(): Int = 1

    final override fun createAdapter(): BaseGalleryAdapter {
        // stateObserver and itemListener come from the superclass; updateSelection later relies on
        // this adapter type.
        return TimelineAdapter(
            layoutInflater,
            selectionListener,
            stateObserver,
            itemListener,
            openChildListener,
        )
    }

    final override fun onViewReady(view: View) {
        super.onViewReady(view)
        // Publishes the type that onAttach loaded from preferences.
        TimeLineSettings.observers.type = timeLineType
    }

    final override fun setupViews() {
        // observeForever ignores the view lifecycle, so this must stay paired with the removal in
        // releaseResources.
        viewModel.mediaItemsPaged.observeForever(mediaObserver)
        TimeLineSettings.observers.addObserver(settingsObserver)
    }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        timeLineType =
            SecurePreferences.FACTORY.getInstance(context).defaultPrefs.getInt("key-time-line-type", 2)
    }

    final override fun isScrollLabelHidden() = true

    final override fun getDefaultColumnCount(): Int {
        // A missing key reads as 0, the same as a stored 0.
        var count = context?.let { SecurePreferences.FACTORY.getInstance(it).defaultPrefs.getInt("key_photos_span_count", 0)} ?: 0
        // A count of 0 means unset and falls back to 4 columns; a stored 3 is returned as-is.
        if (count == 0) {
            super.getDefaultColumnCount()
            count = 4
        }
        return count
    }

    final override fun onColumnChanged(columns: Int) {
        // When the fragment is detached, context is null and the column change is not stored.
        context?.let { SecurePreferences.FACTORY.getInstance(it).defaultPrefs.edit() }?.apply {
            putInt("key_photos_span_count", columns)
            apply()
        }
    }

    final override fun saveDetailItems(clickedItem: MediaItem?) {
        // launch returns at once, so isDetailOpened is set before the loader finishes.
        viewModel.viewModelScope.launch {
            TimeLineDetailLoader(viewModel, 1, clickedItem, isPickerMode()).run()
        }
        isDetailOpened = true
    }

    final override fun isAllSelected(): Boolean {
        // Example: 3 images and 2 videos give true only at 5 selected; an empty selection is never
        // "all", even with no media.
        return selectedItems.size == imageCount + videoCount && selectedItems.size != 0
    }

    final override fun onAllSelected() {
        // Rebuilds groupMap from scratch; header rows and items with a null pickText are skipped.
        groupMap.clear()
        adapter.getCurrentList().forEach { item ->
            if (item is MediaItem) {
                item.pickText(timeLineType)?.let { monthString ->
                    var group = groupMap[monthString]
                    if (group == null) {
                        group = mutableListOf()
                        groupMap[monthString] = group
                    }
                    group.add(item)
                }
            }
        }
    }

    final override fun onSelectModeEnter() {
        // Each new selection session starts with empty groups.
        groupMap.clear()
    }

    final override fun onPositionChanged(position: Int) {

    }

    final override fun postSelectModeEvent(selectMode: Boolean) {
        super.postSelectModeEvent(selectMode)
        // Leaving select mode drops all group state; entering it is handled by onSelectModeEnter.
        if (selectMode.not()) {
            groupMap.clear()
        }
    }

    final override fun onDataUpdated() {
        // Replays every selected item as an add with silent set, so groupMap is rebuilt without
        // redrawing any header.
        selectedItems.forEach { updateSelection(MediaItemPositionEvent(initialIndex, it), true) }
    }

    final override fun releaseResources() {
        viewModel.mediaItemsPaged.removeObserver(mediaObserver)
        TimeLineSettings.observers.removeObserver(settingsObserver)
    }

    override fun loadMedia() {
        viewModel.viewModelScope.launch {
            // No header row above this screen's timeline.
            RefreshTimeLineTask(viewModel, containHeader = false, showHeaderSearch = true, timeLineType).run()
        }
    }

    final override fun onSelectedChangedEvent(event: MediaItemPositionEvent) {
        super.onSelectedChangedEvent(event)
        updateSelection(event, false)
    }

    final override fun onSelectionCleared() {
        groupMap.clear()
    }

    /**
     * event.position acts as an action code: 0 adds the item to its group, and 1 removes it. When
     * no group exists for the key, only an add creates one; a remove or any other code changes
     * nothing.
     */
    fun updateSelection(event: MediaItemPositionEvent, silent: Boolean) {
        val mediaItem = event.mediaItem
        var shouldUpdateViewHolder = false
        mediaItem.pickText(timeLineType)?.let { monthString ->
            val group = groupMap[monthString]
            if (group == null) {
                if (event.position == initialIndex) {
                    groupMap[monthString] = mutableListOf(mediaItem)
                    shouldUpdateViewHolder = true
                }
            } else {
                when (event.position) {
                    0 -> {
                        if (group.contains(mediaItem).not()) {
                            group.add(mediaItem)
                            shouldUpdateViewHolder = true
                        }
                    }
                    1 -> {
                        // Marks the header for redraw even when the item was not in the group.
                        group.remove(mediaItem)
                        shouldUpdateViewHolder = true
                    }
                }

            }
        }
        if (shouldUpdateViewHolder && silent.not() && adapter is TimelineAdapter) {
            val adapter = adapter as TimelineAdapter
            var groupItemIndex = -1
            // Finds the first header whose text, taken with that header's own layoutMode, matches
            // the item's text.
            for (index in 0 until adapter.getCurrentList().count()) {
                val groupItem = adapter.getCurrentList()[index] as? TimeLineGroupItem ?: continue
                if (groupItem.pickText(groupItem.layoutMode) == mediaItem.pickText(groupItem.layoutMode)) {
                    groupItemIndex = index
                    break
                }
            }
            adapter.notifyItemChanged(groupItemIndex)
        }
    }

    /** Shows each loaded timeline and takes its image and video counts (LiveDataObserver kind 0). */
    private val mediaObserver = LiveDataObserver(this, 0)

    /**
     * Only KEY_TYPE is handled; every other key is ignored.
     */
    private val settingsObserver = TimeLineSettings.Observer { settings, key, ->
        when (key) {
            TimeLineSettings.KEY_TYPE -> {
                val type = settings.type
                // Set before loadMedia, which passes timeLineType to RefreshTimeLineTask.
                timeLineType = type
                // Regroups the timeline by the new type.
                loadMedia()
            }
        }
    }


}

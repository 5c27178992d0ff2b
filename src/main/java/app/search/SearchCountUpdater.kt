/*
 * Callback that records the latest search result on the fragment. For a non-null result it also
 * publishes at most its first eight media items to SelectedMediaHolder and writes its count into
 * the fragment's count view.
 */
package app.search

import app.gallery.model.SearchResultItem
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem

class SearchCountUpdater(private val fragment: SearchResultFragment) :
    (SearchResultItem?) -> Unit {
    override fun invoke(searchResultItem: SearchResultItem?) {
        // The pending item is stored even when it is null, so a null clears it before the early
        // return.
        fragment.pendingItem = searchResultItem
        if (searchResultItem == null) {
            return
        }
        var mediaList = searchResultItem.mediaList
        // Only takes eight media items.
        mediaList = if (mediaList.size > 8) {
            mediaList.subList(0, 8)
        } else {
            mediaList
        }
        val mediaItemsLiveData = SelectedMediaHolder.selectedMediaLiveData
        // The items are copied into a new list, so the posted value is not a subList view of the
        // item's own list.
        val mediaItems = ArrayList<MediaItem>()
        mediaItems.addAll(mediaList)
        mediaItemsLiveData.value = mediaItems
        val count = searchResultItem.count
        fragment.resultCountView.text =
            String.format(fragment.getString(R.string.search_item_count), count)
    }
}

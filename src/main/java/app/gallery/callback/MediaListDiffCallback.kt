package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Results of an operation that changed media items (move, rename, private album).
 */
interface MediaListDiffCallback {
    /** One item was updated in place, e.g. renamed or moved. */
    fun onItemSelected(item: MediaItem)

    fun onItemsAdded(mediaList: List<MediaItem>)

    fun onItemsRemoved(mediaList: List<MediaItem>)

    /** The items of oldList were replaced by those of newList, index by index. */
    fun onItemsChanged(oldList: List<MediaItem>, newList: List<MediaItem>) {
        oldList.checkListsNotNull(newList)
    }
}

/**
 * Throws if either list is null; the lists come from Java callers as well.
 */
fun List<MediaItem>?.checkListsNotNull(other: List<MediaItem>?) {
    checkNotNull(this) { "oldList" }
    checkNotNull(other) { "newList" }
}

/*
 * Refreshes one search result by searching its title again on Dispatchers.IO and returning the
 * fresh result whose title matches exactly.
 */
package gallery.repository

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery.model.SearchResultItem
import app.search2.MediaSearchEngine

suspend fun GalleryRepository2.getSearchResultDetailSuspend(searchResultItem: SearchResultItem): SearchResultItem =
    withContext(Dispatchers.IO) {
        val engine = MediaSearchEngine(
            dataSource.imageList,
            dataSource.videoList,
            dataSource.mediaDao
        )
        val text = searchResultItem.title
        var result: SearchResultItem? = null
        if (text != null) {
            // Items of type -1 are redone with searchGroup as a one-element list. All others go
            // through search.
            val list: List<SearchResultItem> =
                if (searchResultItem.type == -1) {
                    listOf(engine.searchGroup(text))
                } else {
                    engine.search(text)
                }
            if (list.isNotEmpty()) {
                // TextUtils.equals compares case-sensitively, and the loop keeps going after a
                // match, so the last result with that title wins.
                for (searchResultItem in list) {
                    if (TextUtils.equals(text, searchResultItem.title)) {
                        result = searchResultItem
                    }
                }
            }
        }

        // With no match, or a null title, the passed item is emptied in place and returned, so the
        // caller's own object changes too.
        if (result == null) {
            searchResultItem.apply {
                count = 0
                videoCount = 0
                imageCount = 0
                mediaList.clear()
            }
        }

        result ?: searchResultItem
    }

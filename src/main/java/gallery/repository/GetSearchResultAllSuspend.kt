/*
 * Runs a grouped search over the current image and video lists and the media DAO, using a new
 * MediaSearchEngine per call on Dispatchers.IO.
 */
package gallery.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery.model.SearchResultItem
import app.search2.MediaSearchEngine

suspend fun GalleryRepository2.getSearchResultAllSuspend(searchText: String): SearchResultItem =
    withContext(Dispatchers.IO) {
        val engine = MediaSearchEngine(
            dataSource.imageList,
            dataSource.videoList,
            dataSource.mediaDao
        )

        engine.searchGroup(searchText)
    }

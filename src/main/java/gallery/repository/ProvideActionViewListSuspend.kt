/*
 * Fetches the media list for a Uri and optional mime type from dataSource on Dispatchers.IO, as an
 * Int paired with the items.
 */
package gallery.repository

import android.net.Uri
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryRepository2.provideActionViewListSuspend(uri: Uri, mimeType: String?): Pair<Int, List<MediaItem>> =
    withContext(Dispatchers.IO) {
        dataSource.provideActionViewList(uri, mimeType)
    }

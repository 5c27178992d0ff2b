/*
 * Looks up the media item for a content Uri through dataSource.findMediaByUri on Dispatchers.IO.
 */
package gallery.repository

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryRepository2.getMediaItemByUriSuspend(uri: Uri) =
    withContext(Dispatchers.IO) {
        dataSource.findMediaByUri(uri)
    }

/*
 * Passes a label for one media item to the shared DataSourceSync, running the call on
 * Dispatchers.IO.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryRepository2.addLabelSuspend(mediaItem: MediaItem, label: String) =
    withContext(Dispatchers.IO) {
        dataSource.addLabel(mediaItem, label)
    }

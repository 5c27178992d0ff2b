/*
 * Gets the camera album's media for a Uri and optional album path from dataSource on
 * Dispatchers.IO, as an Int paired with the items.
 */
package gallery.repository

import android.net.Uri
import com.fenvaro.photos.gallery.data.bean.MediaItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryRepository2.provideCameraAlbumChildListSuspend(
    uri: Uri,
    albumPath: String?
): Pair<Int, List<MediaItem>> =
    withContext(Dispatchers.IO) {
        dataSource.provideCameraAlbumChildList(uri, albumPath)
    }

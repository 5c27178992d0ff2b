/*
 * Passes the album to dataSource.markAlbumTop on Dispatchers.IO and returns its result.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.AlbumItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryRepository2.markAlbumTopSuspend(albumItem: AlbumItem) =
    withContext(Dispatchers.IO) {
        dataSource.markAlbumTop(albumItem)
    }

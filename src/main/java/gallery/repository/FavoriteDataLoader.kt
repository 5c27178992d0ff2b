/*
 * Creates a new data provider from the repository's data source on each call and returns its query
 * result for the stored media type.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.MediaItem

class FavoriteDataLoader(
    private val repository: GalleryRepository2,
    private val mediaType: Int
) {
    suspend operator fun invoke(): List<MediaItem> {
        return repository.dataSource.createDataProvider().queryMedia(mediaType)
    }
}

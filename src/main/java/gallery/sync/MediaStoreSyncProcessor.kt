package gallery.sync

import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import loader.MediaItemProcessor

/**
 * Gives the images read from the media store the fields that only the database keeps, then
 * releases the date fillers, which wait for it.
 */
class MediaStoreSyncProcessor(private val mediaDao: MediaDataSource) {
    internal val fillers = ArrayList<MediaItemProcessor<ImageItem>>()
    /** Set when the language changed: the stored date texts are not taken, the fillers write new ones. */
    var forceRefresh = false

    fun syncWithMediaStore(images: List<ImageItem>) {
        try {
            val stored = mediaDao.getAllImages().associateBy { it.mediaId }
            for (item in images) {
                stored[item.mediaId]?.let { item.takeStoredFields(it, !forceRefresh) }
            }
        } finally {
            forceRefresh = false
            fillers.forEach { it.ready = false }
        }
    }
}

/**
 * Copies what the app keeps of a media item (favourite, private and recycle-bin state, address,
 * clicks, label and, with dates, the year, month and day texts) from its database row.
 */
internal fun MediaItem.takeStoredFields(stored: MediaItem, dates: Boolean) {
    isFavorite = stored.isFavorite
    isCopied = stored.isCopied
    copiedPath = stored.copiedPath
    isRecycled = stored.isRecycled
    recycleTime = stored.recycleTime
    recyclePath = stored.recyclePath
    countryName = stored.countryName
    adminArea = stored.adminArea
    locality = stored.locality
    thoroughfare = stored.thoroughfare
    address = stored.address
    mediaFlags = stored.mediaFlags
    searchText = stored.searchText
    if (dates) {
        path = stored.path
        name = stored.name
        mimeType = stored.mimeType
        title = stored.title
    }
}

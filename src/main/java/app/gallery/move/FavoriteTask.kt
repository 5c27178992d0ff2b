/*
 * Sets or clears the favorite flag on a batch of media items, in both the real table and the
 * featured table. MediaBatchTask.run calls processItem for each item, which queues only the
 * entries whose flag really changes. finish then writes each non-empty queue in one call and
 * updates the memory cache.
 */
package app.gallery.move

import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.data.media.MediaDataSource
import app.gallery.data.DataSyncListener
import app.gallery.data.SyncCallback

/** 收藏/取消收藏批量任务。 */
class FavoriteTask(
    val mediaDao: MediaDataSource,
    mediaItems: List<MediaItem>,
    val favorite: Boolean,
    val dataSource: DataSyncListener,
    syncCallback: SyncCallback?
) : MediaBatchTask(mediaItems, syncCallback) {

    /**
     * Real-table entries whose flag changed, images and videos together; only this list goes to
     * the memory cache.
     */
    val changedItems = ArrayList<MediaItem>()
    val changedImages = ArrayList<ImageItem>()
    val changedVideos = ArrayList<VideoItem>()
    val featuredImages = ArrayList<FeaturedImageItem>()
    val featuredVideos = ArrayList<FeaturedVideoItem>()

    override fun processItem(mediaItem: MediaItem) {
        // A featured input is itself the featured entry, and its real entry is fetched by mediaId.
        // For a plain image or video, the real entry is mediaItem.copy() and the featured entry is
        // fetched. If no real entry is found, the item is skipped.
        val itemInRealTable: MediaItem?
        val itemInFeaturedTable: MediaItem?
        when (mediaItem) {
            is FeaturedImageItem -> {
                itemInRealTable = mediaDao.getImage(mediaItem.mediaId)
                itemInFeaturedTable = mediaItem
            }
            is FeaturedVideoItem -> {
                itemInRealTable = mediaDao.getVideo(mediaItem.mediaId)
                itemInFeaturedTable = mediaItem
            }
            else -> {
                itemInFeaturedTable = when (mediaItem) {
                    is ImageItem -> mediaDao.getFeaturedImage(mediaItem.mediaId)
                    is VideoItem -> mediaDao.getFeaturedVideo(mediaItem.mediaId)
                    else -> null
                }
                itemInRealTable = mediaItem.copy()
            }
        }
        if (itemInRealTable == null) return
        // The decision rests on the real entry only: with favorite = true and a real entry that is
        // already a favorite, nothing is queued, even if the featured entry is not marked.
        var needChange = false
        if (favorite && !itemInRealTable.isFavorite) {
            itemInRealTable.isFavorite = true
            itemInFeaturedTable?.isFavorite = true
            needChange = true
        } else if (!favorite && itemInRealTable.isFavorite) {
            itemInRealTable.isFavorite = false
            itemInFeaturedTable?.isFavorite = false
            needChange = true
        }
        if (needChange) {
            changedItems.add(itemInRealTable)
            when (itemInRealTable) {
                is ImageItem -> {
                    changedImages.add(itemInRealTable)
                    if (itemInFeaturedTable is FeaturedImageItem) featuredImages.add(itemInFeaturedTable)
                }
                is VideoItem -> {
                    changedVideos.add(itemInRealTable)
                    if (itemInFeaturedTable is FeaturedVideoItem) featuredVideos.add(itemInFeaturedTable)
                }
            }
        }
    }

    override fun finish() {
        // This runs even when processItem threw, because MediaBatchTask.run calls finish in its
        // finally block, so entries queued before the failure are still written.
        if (changedImages.isNotEmpty()) mediaDao.updateImages(changedImages)
        if (changedVideos.isNotEmpty()) mediaDao.insertVideos(changedVideos)
        if (featuredImages.isNotEmpty()) mediaDao.setFeaturedImages(featuredImages)
        if (featuredVideos.isNotEmpty()) mediaDao.replaceFeaturedVideos(featuredVideos)
        if (changedItems.size > 0) {
            dataSource.updateMemoryCache(changedItems)
        }
    }
}

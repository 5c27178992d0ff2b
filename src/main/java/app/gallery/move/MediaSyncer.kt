/*
 * Runs copyToLocalDir or restoreOriginal over a list of media items and keeps the featured records
 * in step with the regular items. Both methods walk the list with SyncCallback progress, hand the
 * per-item work to the item itself, and return only the items for which that call reported true.
 * Featured and regular items are paired through the repository by mediaId. After each success, the
 * featured record is either saved with the regular item's copy flags or rebuilt around the item.
 */
package app.gallery.move

import android.content.ContentResolver
import app.data.media.MediaDataSource
import app.gallery.data.MediaChangeObserver
import app.gallery.data.SyncCallback
import app.pinyin.StoragePaths
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

class MediaSyncer(private val repository: MediaDataSource, private val resolver: ContentResolver) {
    /**
     * Pairs each item with its counterpart in the same way MediaMover2.transferFile does, and
     * calls copyToLocalDir on the regular item. Items with no regular counterpart are skipped but
     * still counted in progress. Unlike updateAccessibleItems, this method leaves selfChange
     * alone.
     */
    fun filterAccessibleItems(
        mUpdatedMediaItems: List<MediaItem>,
        callback: SyncCallback?
    ): MutableList<MediaItem> {
        val results = mutableListOf<MediaItem>()
        callback?.onTotal(mUpdatedMediaItems.size)
        val size = mUpdatedMediaItems.size
        for (i in 0 until size) {
            val item = mUpdatedMediaItems[i]
            val src: MediaItem?
            val dst: MediaItem?
            if (item is FeaturedImageItem) {
                src = item
                dst = repository.getImage(item.mediaId)
            } else if (item is FeaturedVideoItem) {
                src = item
                dst = repository.getVideo(item.mediaId)
            } else {
                dst = item
                src = when (item) {
                    is ImageItem -> {
                        repository.getFeaturedImage(item.mediaId)
                    }

                    is VideoItem -> {
                        repository.getFeaturedVideo(item.mediaId)
                    }

                    else -> {
                        null
                    }
                }
            }
            // On success the regular item goes into the results, and its isCopied and copiedPath
            // are mirrored onto the featured record before that record is saved.
            if (dst?.copyToLocalDir(resolver, repository) == true) {
                results += dst
                if (src != null) {
                    src.isCopied = dst.isCopied
                    src.copiedPath = dst.copiedPath
                    if (src is FeaturedImageItem) {
                        repository.addFeaturedImage(src)
                    } else if (src is FeaturedVideoItem) {
                        repository.updateFeaturedVideo(src)
                    }
                }
            }
            callback?.onProgress(i)
        }
        callback?.onComplete()
        return results
    }

    /**
     * Calls restoreOriginal on each item; outside scoped storage selfChange stays raised for the
     * whole loop, and it is set false at the end.
     */
    fun updateAccessibleItems(
        mUpdatedMediaItems: MutableList<MediaItem>,
        callback: SyncCallback?
    ): MutableList<MediaItem> {
        val results = mutableListOf<MediaItem>()
        MediaChangeObserver.selfChange = !StoragePaths.isScopedStorage
        callback?.onTotal(mUpdatedMediaItems.size)
        val size = mUpdatedMediaItems.size
        for (i in 0 until size) {
            val item = mUpdatedMediaItems[i]
            // The featured record is fetched before restoreOriginal runs, keyed by the item's
            // mediaId at that moment.
            val src: MediaItem? = when (item) {
                is ImageItem -> {
                    repository.getFeaturedImage(item.mediaId)
                }

                is VideoItem -> {
                    repository.getFeaturedVideo(item.mediaId)
                }

                else -> {
                    null
                }
            }
            if (item.restoreOriginal(resolver, repository)) {
                results += item
                if (src != null) {
                    // A differing mediaId means the featured record no longer matches the item;
                    // for images it is replaced by a new record for the item that keeps the old
                    // imageKey. Otherwise only the copy flags are mirrored and the record is
                    // saved.
                    if (src.mediaId != item.mediaId) {
                        if (src is FeaturedImageItem) {
                            val featuredImageKey = src.imageKey
                            val featuredImageItem = FeaturedImageItem(item as ImageItem)
                            featuredImageItem.imageKey = featuredImageKey
                            repository.removeFeaturedImage(src)
                            repository.updateFeaturedImage(featuredImageItem)
                        } else if (src is FeaturedVideoItem) {
                            val featuredVideoKey = src.videoKey
                            val featuredVideoItem = FeaturedVideoItem(item as VideoItem)
                            featuredVideoItem.videoKey = featuredVideoKey
                            repository.addFeaturedVideo(src)
                            repository.removeFeaturedVideo(featuredVideoItem)
                        }
                    } else {
                        src.isCopied = item.isCopied
                        src.copiedPath = item.copiedPath
                        if (src is FeaturedImageItem) {
                            repository.addFeaturedImage(src)
                        } else if (src is FeaturedVideoItem) {
                            repository.updateFeaturedVideo(src)
                        }
                    }
                }
            }
            callback?.onProgress(i)
        }
        callback?.onComplete()
        MediaChangeObserver.selfChange = false
        return results
    }
}

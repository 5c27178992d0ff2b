/*
 * Restores media from the recycle bin, moves media into it, and deletes media for good, keeping
 * the featured table in step with the real one. Each method reports onTotal, onProgress per item
 * and onComplete, and returns only the items whose operation reported success. Each finds the
 * item's featured entry before the main call, then copies the outcome onto that entry or removes
 * it. syncItems and updateItems may also raise MediaChangeObserver.selfChange while they run.
 */
package app.gallery.move

import android.content.ContentResolver
import android.util.Log
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.data.media.MediaDataSource
import app.gallery.data.MediaChangeObserver
import app.gallery.data.SyncCallback
import app.pinyin.StoragePaths
import java.util.ConcurrentModificationException

/**
 * 1. deleteItems | 彻底删除多个mediaItems
 * <p>
 * 2. updateItems | 将多个mediaItems移入回收站
 * <p>
 * 3. syncItems | 从回收站恢复多个mediaItems
 */
class MediaProcessor(
    val mediaDao: MediaDataSource,
    val resolver: ContentResolver
) {

    fun syncItems(mediaItems: List<MediaItem>, syncCallback: SyncCallback?): List<MediaItem> {
        val totalList: MutableList<MediaItem> = ArrayList()
        syncCallback?.onTotal(mediaItems.size)
        // The flag is raised, and later lowered, only outside scoped storage; under scoped storage
        // it is left as it was.
        MediaChangeObserver.selfChange = !StoragePaths.isScopedStorage
        for (i in mediaItems.indices) {
            val mediaItem = mediaItems[i]
            // This is looked up before restoreOriginal because the id check below expects the
            // restore may change mediaItem.mediaId, and the lookup uses the old id.
            var featuredItem: MediaItem? = null
            if (mediaItem is ImageItem) {
                featuredItem = mediaDao.getFeaturedImage(mediaItem.mediaId)
            } else if (mediaItem is VideoItem) {
                featuredItem = mediaDao.getFeaturedVideo(mediaItem.mediaId)
            }
            if (mediaItem.restoreOriginal(resolver, mediaDao)) {
                totalList.add(mediaItem)
                if (featuredItem != null) {
                    // A different id means the restore produced a new row. The featured entry is
                    // rebuilt from the restored item, keeping the old featuredYear.
                    if (featuredItem.mediaId != mediaItem.mediaId) {
                        if (featuredItem is FeaturedImageItem) {
                            val featuredImageItem = featuredItem
                            // Example: an old featured entry for id 10 with featuredYear Y and a
                            // restored item that is now id 42 give a new featured entry built from
                            // item 42 with featuredYear Y.
                            val featuredTime1 = featuredImageItem.featuredYear
                            val realImageItem = FeaturedImageItem(mediaItem as ImageItem).apply {
                                featuredYear = featuredTime1
                            }
                            mediaDao.removeFeaturedImage(featuredImageItem)
                            mediaDao.updateFeaturedImage(realImageItem)
                        } else if (featuredItem is FeaturedVideoItem) {
                            val featuredVideoItem = featuredItem
                            val featuredTime2 = featuredVideoItem.featuredYear
                            val realVideoItem = FeaturedVideoItem(mediaItem as VideoItem).apply {
                                featuredYear = featuredTime2
                            }
                            mediaDao.addFeaturedVideo(featuredVideoItem)
                            mediaDao.removeFeaturedVideo(realVideoItem)
                        }
                    } else {
                        // When the id is unchanged, the featured entry only takes over the recycle
                        // fields from the restored item before it is written back.
                        featuredItem.isCopied = mediaItem.isCopied
                        featuredItem.isRecycled = mediaItem.isRecycled
                        featuredItem.recycleTime = mediaItem.recycleTime
                        featuredItem.recyclePath = mediaItem.recyclePath
                        if (featuredItem is FeaturedImageItem) {
                            mediaDao.addFeaturedImage(featuredItem)
                        } else if (featuredItem is FeaturedVideoItem) {
                            mediaDao.updateFeaturedVideo(featuredItem)
                        }
                    }
                }
            }
            syncCallback?.onProgress(i)
        }
        syncCallback?.onComplete()
        if (!StoragePaths.isScopedStorage) {
            MediaChangeObserver.selfChange = false
        }
        return totalList
    }

    fun updateItems(mediaItems: List<MediaItem>, syncCallback: SyncCallback?): List<MediaItem> {
        val totalList: MutableList<MediaItem> = ArrayList()
        syncCallback?.onTotal(mediaItems.size)
        // Unlike in syncItems, the flag is raised regardless of scoped storage, and it is always
        // lowered at the end.
        MediaChangeObserver.selfChange = true
        for (i in mediaItems.indices) {
            val mediaItem = mediaItems[i]
            val databaseItem: MediaItem?
            val originItem: MediaItem?
            when (mediaItem) {
                is FeaturedImageItem -> {
                    databaseItem = mediaDao.getImage(mediaItem.mediaId)
                    originItem = mediaItem
                }
                is FeaturedVideoItem -> {
                    databaseItem = mediaDao.getVideo(mediaItem.mediaId)
                    originItem = mediaItem
                }
                else -> {
                    originItem = when (mediaItem) {
                        is ImageItem -> mediaDao.getFeaturedImage(mediaItem.mediaId)
                        is VideoItem -> mediaDao.getFeaturedVideo(mediaItem.mediaId)
                        else -> null
                    }
                    databaseItem = mediaItem
                }
            }
            if (databaseItem != null && databaseItem.moveToRecycle(resolver, mediaDao)) {
                // The returned list holds real-table items: a FeaturedImageItem input with id 5
                // contributes the ImageItem from getImage(5), not itself.
                totalList.add(databaseItem)
                if (originItem != null) {
                    // This copies the recycle flags, time and path onto the featured entry so both
                    // tables carry the same recycle state.
                    originItem.isCopied = databaseItem.isCopied
                    originItem.isRecycled = databaseItem.isRecycled
                    originItem.recycleTime = databaseItem.recycleTime
                    originItem.recyclePath = databaseItem.recyclePath
                    when (originItem) {
                        is FeaturedImageItem -> mediaDao.addFeaturedImage(originItem)
                        is FeaturedVideoItem -> mediaDao.updateFeaturedVideo(originItem)
                    }
                }
            }
            syncCallback?.onProgress(i)
        }
        syncCallback?.onComplete()
        MediaChangeObserver.selfChange = false
        return totalList
    }

    /**
     * The contentResolver argument, not the resolver field, is used for deleteForever, and
     * selfChange is not touched.
     */
    fun deleteItems(deletingMediaItems: List<MediaItem>, syncCallback: SyncCallback?,contentResolver: ContentResolver
    ): List<MediaItem> {
        val totalList: MutableList<MediaItem> = ArrayList()
        syncCallback?.onTotal(deletingMediaItems.size)
        try {
            var i = 0
            for (mediaItem in deletingMediaItems) {
                // Looked up before deleteForever so that the featured entry is known whatever the
                // delete does.
                var featuredItem: MediaItem? = null
                if (mediaItem is ImageItem) {
                    featuredItem = mediaDao.getFeaturedImage(mediaItem.mediaId)
                } else if (mediaItem is VideoItem) {
                    featuredItem = mediaDao.getFeaturedVideo(mediaItem.mediaId)
                }
                val isDelete = mediaItem.deleteForever(contentResolver)
                if (isDelete) {
                    if (mediaItem is ImageItem) {
                        // After a successful delete, the item's row is deleted from its real table.
                        mediaDao.updateImage(mediaItem)
                    } else if (mediaItem is VideoItem) {
                        mediaDao.updateVideo(mediaItem)
                    }
                    if (featuredItem != null) {
                        when (featuredItem) {
                            is FeaturedImageItem -> mediaDao.removeFeaturedImage(featuredItem)
                            is FeaturedVideoItem -> mediaDao.addFeaturedVideo(featuredItem)
                        }
                    }
                    totalList.add(mediaItem)
                }
                // Progress here is the count done, 1 to n, whereas the other two methods report
                // the 0-based index.
                i++
                syncCallback?.onProgress(i)
            }
            syncCallback?.onComplete()
        } catch (e: ConcurrentModificationException) {
            Log.e("DeleteProcessor", "deleteMediaForever: $e")
            syncCallback?.onComplete()
        }
        return totalList
    }
}

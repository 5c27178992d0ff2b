/*
 * Lists the media of one album directory. For fileSourceType 1 it reads cached image and video
 * rows from the DAO, keyed by a hash of the lower-cased path, and keeps those whose files still
 * exist. It hands the stale rows back to the DAO and sorts what remains with MediaItem.COMPARATOR.
 * Any other source type asks the data provider with the same hash key.
 */
package gallery.repository

import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取相册内的数据
 */
suspend fun GalleryRepository2.provideAlbumChildListSuspend(
    albumPath: String,
    mediaType: Int,
    fileSourceType: Int
): List<MediaItem> = withContext(Dispatchers.IO) {
    if (fileSourceType == 1) {
        val mediaDao = dataSource.mediaDao

        val list: MutableList<MediaItem> = ArrayList()
        var videoList: List<CacheVideoItem> = ArrayList()
        var imageList: List<CacheImageItem> = ArrayList()

        val file = File(albumPath)
        // A missing path, or one that is a plain file, leaves both lists empty, so the result is
        // empty.
        if (file.exists() && file.isDirectory) {
            // The key is String.hashCode of the lower-cased path. Paths differing only in case
            // share a key, as do any paths whose hashes collide.
            val dirHash = albumPath.lowercase().hashCode()
            // mediaType 1 loads both kinds, 2 loads images only and 4 loads videos only. Any other
            // value loads nothing.
            if (mediaType == 1) {
                imageList = mediaDao.getCacheImages(dirHash)
                videoList = mediaDao.getCacheVideos(dirHash)
            } else if (mediaType == 2) {
                imageList = mediaDao.getCacheImages(dirHash)
            } else if (mediaType == 4) {
                videoList = mediaDao.getCacheVideos(dirHash)
            }
        }


        val deleteImageList: MutableList<CacheImageItem> = ArrayList()
        for (item in imageList) {
            val path = item.path2
            // Rows with a null path2 are neither returned nor passed back as stale. The same holds
            // for videos below.
            if (path != null) {
                if (File(path).exists()) {
                    list.add(item)
                } else {
                    deleteImageList.add(item)

                }
            }
        }
        val deleteVideoList: MutableList<CacheVideoItem> = ArrayList()
        for (item in videoList) {
            val path = item.path2
            if (path != null) {
                if (File(path).exists()) {
                    list.add(item)
                } else {
                    deleteVideoList.add(item)

                }
            }
        }
        // Image rows whose file is gone go to replaceCacheImages, and video rows go to
        // updateCacheVideos below. Each call is skipped when its list is empty.
        if (deleteImageList.isNotEmpty()) {
            mediaDao.replaceCacheImages(deleteImageList)
        }

        if (deleteVideoList.isNotEmpty()) {
            mediaDao.updateCacheVideos(deleteVideoList)
        }

        list.sortWith(MediaItem.COMPARATOR)

        list
    } else {
        dataSource.createDataProvider().getMediaOfAlbum(albumPath.lowercase().hashCode(), mediaType)
    }
}

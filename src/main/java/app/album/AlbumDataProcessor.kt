/*
 * Builds album lists for a gallery screen from the image and video items given at construction,
 * plus cached media and album-ordering records read through the media DAO. The constructor copies
 * both inputs and keeps a merged list sorted by MediaItem.COMPARATOR. getAlbumItems groups that
 * list into per-bucket AlbumItems once, filling albumsById and mediaByAlbumId, and every later
 * call reuses the same objects. buildAlbumList, buildSortedAlbums and getRemainingAlbums sort
 * those albums in place and split them into ones with a stored ordering record and ones without.
 * They also set selectable, isTop and sometimes bucketId on the cached objects, so later calls see
 * the changed values.
 */
package app.album

import android.content.ContentResolver
import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import sort.SortManager
import app.data.media.MediaDataSource
import app.gallery.data.TrashQuery
import app.gallery.model.SortableKey
import app.pinyin.DateFormatter
import app.pinyin.PinyinHelper
import app.pinyin.StoragePaths
import app.storage.StorageDirectories
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.OtherAlbumItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap

/**
 * @Des 相册数据处理
 */
class AlbumDataProcessor(
    val context: Context,
    imageItems: List<ImageItem>,
    videoItems: List<VideoItem>,
    val mAppMediaDao: MediaDataSource,
    val mContentResolver: ContentResolver,
    val mCleanProcessor: StorageDirectories
) {

    /**
     * Copies of the constructor lists: imageItems and videoItems keep the order they were given
     * in, while mediaItems holds both and is sorted in init.
     */
    val imageItems = arrayListOf<ImageItem>()
    val videoItems = arrayListOf<VideoItem>()
    val mediaItems = arrayListOf<MediaItem>()
    /**
     * Albums keyed by bucket id, shared by addToAlbum, getAlbumItems and the header builders,
     * which also put synthetic albums here under ids 1 and 2. A put replaces any album already
     * stored under that id.
     */
    val albumsById = SparseArray<AlbumItem>()
    /**
     * Per-bucket media, kept sorted by MediaItem.COMPARATOR so that index 0 is the album cover.
     */
    val mediaByAlbumId = ArrayListValuedHashMap<Int, MediaItem>()
    /**
     * Cache filled by getAlbumItems. An empty list means it is not built yet, so with no media
     * every call walks mediaItems again.
     */
    private val albumItems = arrayListOf<AlbumItem>()

    init {
        // Elements are copied into new lists, so later changes to the caller's lists are not seen
        // here.
        this.imageItems.addAll(imageItems)
        this.videoItems.addAll(videoItems)
        mediaItems.addAll(imageItems)
        mediaItems.addAll(videoItems)
        // After this sort, mediaItems[0] is the first item in COMPARATOR order, which
        // getAlbumHeaders uses as the timeline cover.
        Collections.sort(mediaItems, MediaItem.COMPARATOR)

    }

    /**
     * Creates an album the first time a bucket is seen, copying description, title and tag from
     * that item, appends it to the caller's list and registers it in albumsById. A bucket already
     * in albumsById, for example from getAlbumItems, is only counted, not added to albums again. A
     * null item is ignored.
     */
    fun addToAlbum(item: MediaItem?, albums: MutableList<AlbumItem>) {
        if (item == null) return
        val key = item.bucketId
        var albumItem = albumsById[key]
        if (albumItem == null) {
            albumItem = AlbumItem(item)
            albumItem.description = item.description
            albumItem.title = item.title
            albumItem.tag = item.tag
            albums.add(albumItem)
            albumsById.put(key, albumItem)
        }
        incrementCount(albumItem, item)
    }


    /**
     * Items that are neither ImageItem nor VideoItem are not counted. The counters must be
     * non-null, or the !! throws.
     */
    private fun incrementCount(albumItem: AlbumItem, item: MediaItem) {
        if (item is ImageItem) {
            albumItem.imageCount!!.incrementAndGet()
        } else if (item is VideoItem) {
            albumItem.videoCount!!.incrementAndGet()
        }
    }

    /**
     * Scans linearly and keeps source order: keys 1, 3 and 5 read the merged sorted list, 2 reads
     * only images, 4 reads only videos, and any other key returns an empty list. For example,
     * sortKey 4 with albumId 10 returns the videos whose bucketId is 10, in constructor order.
     */
    fun getMediaOfAlbum(albumId: Int, sortKey: Int): List<MediaItem> {
        val items = ArrayList<MediaItem>()
        when (sortKey) {
            1,
            3,
            5 -> {
                for (item in mediaItems) {
                    if (item == null) continue
                    if (item.bucketId == albumId) {
                        items.add(item)
                    }
                }
            }
            2 -> {
                for (item in imageItems) {
                    if (item == null) continue
                    if (item.bucketId == albumId) {
                        items.add(item)
                    }
                }
            }
            4 -> {
                for (item in videoItems) {
                    if (item == null) continue
                    if (item.bucketId == albumId) {
                        items.add(item)
                    }
                }
            }

        }
        return items
    }

    /**
     *
     * 查询媒体
     */
    fun queryMedia(sortKey: Int): List<MediaItem> {
        // Key 4 skips images and key 2 skips videos, as in getMediaOfAlbum. Every other key takes
        // both from the DAO, merged and sorted by MediaItem.COMPARATOR.
        val images: List<ImageItem> = if (sortKey ==4) {
            emptyList()
        } else {
             mAppMediaDao.getCachedImages()
        }
        val videos: List<VideoItem> = if (sortKey ==2) {
            emptyList()
        } else {
             mAppMediaDao.getVideos()
        }
        val mediaList = arrayListOf<MediaItem>()
        mediaList.addAll(images)
        mediaList.addAll(videos)
        Collections.sort(mediaList, MediaItem.COMPARATOR)
        return mediaList
    }

    /**
     * 构建相册列表
     */
    fun buildAlbumList(
        sortProvider: SortManager?,
    ): List<AlbumItem> {
        // albums is the result and list gathers the header entries. The final order is the camera
        // album (if any), the video album id 2 (if there are videos), the timeline album id 3,
        // marker album id 7, then at most six user-album entries.
        val albums = arrayListOf<AlbumItem>()
        val list = arrayListOf<AlbumItem>()
        if (mediaItems.isNotEmpty()) {
            val albumItems = getAlbumItems()
            val size = albumItems.size
            var cameraAlbum: AlbumItem? = null
            //构建视频相册
            if (videoItems.isNotEmpty()) {
                // The video album counts only videos. Its cover is videoItems[0], taken in
                // constructor order because videoItems is never re-sorted.
                val videoAlbum = AlbumItem(
                    2,
                    "null",
                    "null",
                    AtomicInteger(0),
                    AtomicInteger(videoItems.size)
                )
                videoAlbum.cover = videoItems[0]
                list.add(0, videoAlbum)
                albumsById.put(videoAlbum.bucketId, videoAlbum)
            }
            //检测数据中有相机相册
            for (i in 0 until size) {
                val auxiliaryAlbum = albumItems[i]
                val albumName = auxiliaryAlbum.albumPath
                if (albumName != null) {
                    if (albumName == StoragePaths.camera) {
                        // 如果存在相机相册，则把这个相册放在最前面
                        cameraAlbum = auxiliaryAlbum
                    }
                }
            }
            if (cameraAlbum != null) {
                list.add(0, cameraAlbum)
            }
        }

        val records = arrayListOf<MediaItem>()
        // The timeline album id 3 takes its counts and cover from the DAO cache, not from the
        // constructor lists, so it is added even when mediaItems is empty.
        val cachedImages = mAppMediaDao.getCachedImages()
        val cachedVideos = mAppMediaDao.getVideos()
        records.addAll(cachedImages)
        records.addAll(cachedVideos)
        val timelineAlbum = AlbumItem(
            3,
            "null",
            "null",
            AtomicInteger(cachedImages.size),
            AtomicInteger(cachedVideos.size)
        )
        Collections.sort(records, MediaItem.COMPARATOR)
        if (records.isNotEmpty()) {
            timelineAlbum.cover = records[0]
        }

        list.add(timelineAlbum)
        albums.addAll(list)
        // Marker album with id 7 and no names, placed between the header entries and the user
        // albums.
        albums.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))

        //我的相册区域
        val albumItems = getAlbumItems()
        val size = albumItems.size
        // Sorts the cached list in place, so the cache order changes for every later caller too.
        sortAlbums(albumItems, sortProvider)
        // binarySearch requires allThumbs to be sorted in the order SortableKey compares. Each
        // matched record is removed, so a record pairs with at most one album.
        val allThumbs = mAppMediaDao.getAlbums().toMutableList()
        val customAlbums = ArrayList<AlbumItem>()
        val attachableAlbums = ArrayList<AlbumItem>()
        for (i in 0 until size) {
            val auxiliaryAlbum = albumItems[i]
            val albumName = auxiliaryAlbum.albumPath
            if (albumName !=null) {
                if (albumName == StoragePaths.camera) {
                    // The camera album is left out of this section because it is already in the
                    // header part.
                    continue  // 相机相册不做处理
                }
            }
            auxiliaryAlbum.selectable = true
            // Search through my ordering to see if it's present
            var isCustomSorted = false
            if (!allThumbs.isNullOrEmpty()) {  //相册排序表是否存在该相册
                val index = Collections.binarySearch(allThumbs, SortableKey(auxiliaryAlbum.bucketId.toLong()))
                isCustomSorted = index >= 0
                auxiliaryAlbum.isTop = isCustomSorted
                if (isCustomSorted) {
                    // The album's bucketId is replaced by the record's sortKey, which then drives
                    // the descending sort below. albumsById still holds it under the old id. For
                    // example, bucket 42 with sortKey 9 becomes bucketId 9.
                    auxiliaryAlbum.bucketId = allThumbs[index].sortKey.toInt()
                    allThumbs.removeAt(index)  // 从表中删除
                }
            }
            if (isCustomSorted) {
                customAlbums.add(auxiliaryAlbum) //有位置的相册
            } else {
                attachableAlbums.add(auxiliaryAlbum) //无位置的相册
            }
        }
        if (!allThumbs.isNullOrEmpty()) {
            // Only records that matched no current album are passed back to the DAO.
            mAppMediaDao.updateAlbums(allThumbs)
        }
        //将有位置的相册排序
        if (customAlbums.size > 1) {
            Collections.sort(
                customAlbums, AlbumIdDescComparator()
            )
        }
        val displayAlbums = ArrayList<AlbumItem>() // 最终展示出来的相册
        val overflow = ArrayList<AlbumItem>() // 无法展示的相册 只显示五条
        // At most five albums are shown, ordered ones first. With 2 ordered and 7 unordered
        // albums, remaining is 3: display gets 2 ordered plus unordered 0 to 2, and overflow gets
        // unordered 3 to 6. With 6 ordered and 2 unordered, display gets the first 5 ordered, and
        // overflow gets the sixth plus both unordered.
        if (customAlbums.size < 5) {
            displayAlbums.addAll(customAlbums)
            val remaining = 5 - customAlbums.size
            if (attachableAlbums.size > remaining) {
                displayAlbums.addAll(attachableAlbums.subList(0, remaining))
                overflow.addAll(attachableAlbums.subList(remaining, attachableAlbums.size))
            } else {
                displayAlbums.addAll(attachableAlbums)
            }
        } else {
            displayAlbums.addAll(customAlbums.subList(0, 5))
            overflow.addAll(customAlbums.subList(5, customAlbums.size))
            overflow.addAll(attachableAlbums)
        }

        val oSize = overflow.size
        // A single overflow album is shown as itself, making six entries. Two or more are folded
        // into one OtherAlbumItem built from the first overflow album's albumName.
        if (oSize == 1) {
            displayAlbums.add(overflow[0])
        } else if (oSize > 1) {
            val otherAlbumItem = OtherAlbumItem(
                overflow[0].albumName,
                AtomicInteger(0),
                AtomicInteger(0)
            )
            //添加其他相册
            displayAlbums.add(otherAlbumItem)
            val covers = ArrayList<MediaItem>()
            // Covers come from the first four overflow albums, skipping null covers, while the
            // names of all overflow albums are joined with commas. For example, with 6 overflow
            // albums there are up to 4 covers, otherCount is 2, and the names read A,B,C,D,E,F.
            for ((index, album) in overflow.withIndex()) {
                if (index < 4) {
                    val mediaItem = album.cover
                    if (mediaItem != null) {
                        //抽出前面四个相册中的封面图作为其它相册的可视部分
                        covers.add(mediaItem)
                    }
                }
                //构造相册名字
                otherAlbumItem.nameBuffer
                    .append(album.getName(context))
                if (index < oSize - 1) {
                    otherAlbumItem.nameBuffer
                        .append(",")
                }
            }
            otherAlbumItem.replaceItems(covers)
            if (oSize > 4) {
                otherAlbumItem.otherCount = oSize - 4
            }
        }

        //显示部分相册
        albums.addAll(displayAlbums)
        return albums
    }

    /**
     * 按指定排序规则构建全部相册数据
     */
    fun buildSortedAlbums(sortProvider: SortManager?): List<AlbumItem> {

        // Same partition and five-plus-overflow rule as the user section of buildAlbumList, but it
        // returns only that section, with no header entries.
        val albumItems = getAlbumItems()
        val size = albumItems.size
        sortAlbums(albumItems, sortProvider)

        val allThumbs = mAppMediaDao.getAlbums().toMutableList()
        val customAlbums = ArrayList<AlbumItem>()
        val attachableAlbums = ArrayList<AlbumItem>()
        for (i in 0 until size) {
            val auxiliaryAlbum = albumItems[i]
            val albumName = auxiliaryAlbum.albumPath
            if (albumName !=null) {
                if (TextUtils.equals(albumName, StoragePaths.camera)) {
                    continue  // 相机相册不做处理
                }
            }
            auxiliaryAlbum.selectable = true
            // Search through my ordering to see if it's present
            var isCustomSorted = false
            if (!allThumbs.isNullOrEmpty()) {
                val index = Collections.binarySearch(allThumbs, SortableKey(auxiliaryAlbum.bucketId.toLong()))
                isCustomSorted = index >= 0
                auxiliaryAlbum.isTop = isCustomSorted
                if (isCustomSorted) {
                    auxiliaryAlbum.bucketId = allThumbs[index].sortKey.toInt()
                    allThumbs.removeAt(index)  // 从表中删除
                }
            }
            if (isCustomSorted) {
                customAlbums.add(auxiliaryAlbum) //有位置的相册
            } else {
                attachableAlbums.add(auxiliaryAlbum) //无位置的相册
            }
        }
        if (!allThumbs.isNullOrEmpty()) {
            mAppMediaDao.updateAlbums(allThumbs)
        }

        if (customAlbums.size > 1) {
            Collections.sort(
                customAlbums, AlbumIdDescComparator()
            )
        }

        val displayAlbums = ArrayList<AlbumItem>()
        val overflow = ArrayList<AlbumItem>()
        if (customAlbums.size < 5) {
            displayAlbums.addAll(customAlbums)
            val remaining = 5 - customAlbums.size
            if (attachableAlbums.size > remaining) {
                displayAlbums.addAll(attachableAlbums.subList(0, remaining))
                overflow.addAll(attachableAlbums.subList(remaining, attachableAlbums.size))
            } else {
                displayAlbums.addAll(attachableAlbums)
            }
        } else {
            displayAlbums.addAll(customAlbums.subList(0, 5))
            overflow.addAll(customAlbums.subList(5, customAlbums.size))
            overflow.addAll(attachableAlbums)
        }

        val oSize = overflow.size
        if (oSize == 1) {
            displayAlbums.add(overflow[0])
        } else if (oSize > 1) {
            val otherAlbumItem = OtherAlbumItem(
                overflow[0].albumName,
                AtomicInteger(0),
                AtomicInteger(0)
            )
            displayAlbums.add(otherAlbumItem)

            val covers = ArrayList<MediaItem>()
            for ((index, album) in overflow.withIndex()) {
                if (index < 4) {
                    val mediaItem = album.cover
                    if (mediaItem != null) {
                        covers.add(mediaItem)
                    }
                }
                otherAlbumItem.nameBuffer
                    .append(album.getName(context))
                if (index < oSize - 1) {
                    otherAlbumItem.nameBuffer
                        .append(",")
                }
            }
            otherAlbumItem.replaceItems(covers)
            if (oSize > 4) {
                otherAlbumItem.otherCount = oSize - 4
            }
        }

        return displayAlbums
    }

    /**
     * 获取剩余相册
     */
    fun getRemainingAlbums(
        sortProvider: SortManager?, present:Int
    ): List<AlbumItem> {
        // Returns the albums that follow the first present entries of the same partition;
        // AlbumIdDescNestedComparator gives the same descending order. With present 5, 2 ordered
        // and 7 unordered, the result is unordered 3 to 6. With 6 ordered and 2 unordered, it is
        // the sixth ordered album then both unordered. If the unordered ones do not exceed
        // remaining, the result is empty.
        val albumItems = getAlbumItems()
        val size = albumItems.size
        sortAlbums(albumItems, sortProvider)

        val allThumbs = mAppMediaDao.getAlbums().toMutableList()
        val customAlbums = ArrayList<AlbumItem>()
        val attachableAlbums = ArrayList<AlbumItem>()
        for (i in 0 until size) {
            val auxiliaryAlbum = albumItems[i]
            val albumName = auxiliaryAlbum.albumPath
            if (albumName !=null) {
                if (TextUtils.equals(albumName, StoragePaths.camera)) {
                    continue  // 相机相册不做处理
                }
            }
            auxiliaryAlbum.selectable = true
            // Search through my ordering to see if it's present
            var isCustomSorted = false
            if (!allThumbs.isNullOrEmpty()) {
                val index = Collections.binarySearch(allThumbs, SortableKey(auxiliaryAlbum.bucketId.toLong()))
                isCustomSorted = index >= 0
                auxiliaryAlbum.isTop = isCustomSorted
                if (isCustomSorted) {
                    auxiliaryAlbum.bucketId = allThumbs[index].sortKey.toInt()
                    allThumbs.removeAt(index)  // 从表中删除
                }
            }
            if (isCustomSorted) {
                customAlbums.add(auxiliaryAlbum) //有位置的相册
            } else {
                attachableAlbums.add(auxiliaryAlbum) //无位置的相册
            }

        }
        val result = arrayListOf<AlbumItem>()
        if (!allThumbs.isNullOrEmpty()) {
            mAppMediaDao.updateAlbums(allThumbs)
        }
        if (customAlbums.size > 1) {
            Collections.sort(
                customAlbums, AlbumIdDescNestedComparator()
            )
        }
        if (customAlbums.size < present) {
            val remaining = present - customAlbums.size
            if (attachableAlbums.size > remaining) {
                result.addAll(attachableAlbums.subList(remaining, attachableAlbums.size))
            }
        } else {
            result.addAll(customAlbums.subList(present, customAlbums.size))
            result.addAll(attachableAlbums)
        }
        return result
    }

    fun getAlbumListWithAll(
        withExtra: Boolean,
        sortProvider: SortManager?
    ): List<AlbumItem> {
        val list = arrayListOf<AlbumItem>()
        // getAlbumHeaders runs first, so the album cache is built before buildSortedAlbums sorts
        // it.
        list.addAll(getAlbumHeaders(false, withExtra))
        list.add(
            AlbumItem(
                7,
                null,
                null,
                AtomicInteger(0),
                AtomicInteger(0)
            )
        )
        list.addAll(buildSortedAlbums(sortProvider))
        return list
    }

    /**
     * Same key filter as queryMedia: 4 drops images and 2 drops videos. Both branches sort the
     * result by MediaItem.COMPARATOR.
     */
    fun queryMediaFromStore(sortKey: Int): List<MediaItem> {
        val items = arrayListOf<MediaItem>()
        // Under scoped storage the trashed items come from the content resolver; otherwise they
        // come from the DAO, filtered by DateFormatter.fifteenDaysAgo.
        if (StoragePaths.isScopedStorage) {
            if (sortKey !=4) {
                items.addAll(TrashQuery.queryTrashedImages(mContentResolver))
            }
            if (sortKey !=2) {
                items.addAll(TrashQuery.queryTrashedVideos(mContentResolver))
            }
            Collections.sort(items, MediaItem.COMPARATOR)
        } else {
            val images = if (sortKey ==4) {
                emptyList<MediaItem>()
            } else {
                mAppMediaDao.getImagesByAlbum(DateFormatter.fifteenDaysAgo)
            }
            val videos = if (sortKey == 2) {
                emptyList<MediaItem>()
            } else {
                mAppMediaDao.getVideosByAlbum(DateFormatter.fifteenDaysAgo)
            }
            items.addAll(images)
            items.addAll(videos)
            Collections.sort(items, MediaItem.COMPARATOR)
        }
        return items
    }

    /**
     * 获取相册头部
     */
    fun getAlbumHeaders(
        dontGroup: Boolean,
        withExtra: Boolean
    ): List<AlbumItem> {
        // Order: timeline id 1, video id 2 (if there are videos), the camera album (if any), then,
        // unless dontGroup is set, the cache timeline id 3 and, with withExtra, album id 4. The
        // first three are skipped when mediaItems is empty.
        val list = arrayListOf<AlbumItem>()
        if (mediaItems.isNotEmpty()) {
            val videoAlbum: AlbumItem
            val timelineAlbum = AlbumItem(
                1,
                "null",
                "null",
                AtomicInteger(imageItems.size),
                AtomicInteger(videoItems.size)
            )
            // mediaItems was sorted by MediaItem.COMPARATOR in init, so this is the first item in that
            // order.
            timelineAlbum.cover = mediaItems[0]
            list.add(0, timelineAlbum)
            // Ids 1 and 2 go into albumsById and replace any real bucket album stored under the
            // same id.
            albumsById.put(timelineAlbum.bucketId, timelineAlbum)

            if (videoItems.size > 0) {
                //构建视频相册
                videoAlbum = AlbumItem(
                    2,
                    "null",
                    "null",
                    AtomicInteger(0),
                    AtomicInteger(videoItems.size)
                )
                videoAlbum.cover = videoItems[0]
                list.add(1, videoAlbum)
                albumsById.put(videoAlbum.bucketId, videoAlbum)
            }

            // 检测相机相册
            val albumItems = getAlbumItems()
            val size = albumItems.size
            var album: AlbumItem? = null
            for (i in 0 until size) {
                val auxiliaryAlbum = albumItems[i]
                val albumName = auxiliaryAlbum.albumPath
                if (albumName !=null) {
                    if (albumName == StoragePaths.camera) {
                        // If there is a camera album, append it to the headers
                        album = auxiliaryAlbum
                    }
                }
            }
            if (album != null) {
                list.add(album)
            }
        }

        if (!dontGroup) {
            val records = arrayListOf<MediaItem>()
            val cachedImages = mAppMediaDao.getCachedImages()
            val cachedVideos = mAppMediaDao.getVideos()
            val timelineAlbum = AlbumItem(
                3,
                "null",
                "null",
                AtomicInteger(cachedImages.size),
                AtomicInteger(cachedVideos.size)
            )
            records.addAll(cachedImages)
            records.addAll(cachedVideos)

            Collections.sort(records, MediaItem.COMPARATOR)
            if (records.isNotEmpty()) {
                timelineAlbum.cover = records[0]
            }
            list.add(timelineAlbum)

            if (withExtra) {
                // 统计磁盘中待删的文件数得出回收站ui中图片和视频的多少
                val imageSize: Int
                val cleanSize: Int
                // Under scoped storage the counts are the sizes of the full trash query results.
                if (StoragePaths.isScopedStorage) {
                    imageSize = TrashQuery.queryTrashedImages(mContentResolver).size
                    cleanSize = TrashQuery.queryTrashedVideos(mContentResolver).size
                } else {
                    // 待删文件根据日期过滤
                    imageSize = mAppMediaDao.countVideosByDate(DateFormatter.fifteenDaysAgo)
                    cleanSize = mAppMediaDao.countImagesByAlbum(DateFormatter.fifteenDaysAgo)
                }
                list.add(
                    AlbumItem(
                        4,
                        "null",
                        "null",
                        AtomicInteger(imageSize),
                        AtomicInteger(cleanSize)
                    )
                )
            }
        }

        return list
    }


    /**
     * 实现相册排序
     * 1：相册名称(拼音) > 2:大小从小到大 > 3:标题 > 4:字数
     */
    fun sortAlbums(sortData: MutableList<AlbumItem>, sortProvider: SortManager?) {
        // A null provider or an unknown sortType leaves the order unchanged. Type 1 compares the
        // lowercased names after PinyinHelper conversion, and type 4 compares name lengths.
        // compareValues puts null before any value. For example, type 2 with sortOrder 2 puts the
        // largest totalSize first, and reversing also flips the order of ties.
        when (sortProvider?.sortType) {
            1 -> if (sortData.size > 1) {
                Collections.sort(
                    sortData,
                    Comparator { o1, o2 ->
                        return@Comparator compareValues(
                            PinyinHelper.toSpacedPinyin(o1.getName(context)?.lowercase()),
                            PinyinHelper.toSpacedPinyin(o2.getName(context)?.lowercase())
                        )
                    })
            }
            2 -> if (sortData.size > 1) {
                Collections.sort(
                    sortData, AlbumSizeAscComparator()
                )
            }
            3 -> if (sortData.size > 1) {
                Collections.sort(
                    sortData, AlbumNameAscComparator()
                )
            }
            4 -> if (sortData.size > 1) {
                Collections.sort(
                    sortData,
                    Comparator { o1, o2 ->
                        return@Comparator compareValues(
                            o1.getName(context)?.length, o2.getName(context)?.length
                        )
                    })
            }
        }
        // At the end since a few of the sorts only sort in ascending order.
        if (sortProvider?.sortOrder == 2) {
            sortData.reverse()
        }
    }


    fun getAlbumItems(): MutableList<AlbumItem> {
        // runBlocking runs the block on the calling thread until it ends, and the block has no
        // suspending calls.
        return runBlocking {
            if (albumItems.size == 0) {
                // Walks mediaItems in COMPARATOR order and creates an album for each new bucket.
                // An album already in albumsById, from addToAlbum or a header id, is updated but
                // not added to the returned list.
                val len = mediaItems.size

                for (i in 0 until len) {
                    val item: MediaItem? = mediaItems[i]
                    if (item != null) {
                        val bucketId = item.bucketId
                        // The map's get returns a view that writes through, so adding to
                        // albumChildren stores the item under bucketId.
                        val albumChildren = mediaByAlbumId.get(bucketId)
                        var albumItem = albumsById[bucketId]
                        if (albumItem == null) {
                            albumItem = AlbumItem(item)
                            albumItem.description = item.description
                            albumItem.title = item.title
                            albumItem.tag = item.tag
                            albumItems.add(albumItem)
                            albumsById.put(bucketId, albumItem)
                        }

                        // Insert item into cached MediaItem sorted arraylist.
                        val pos: Int = Collections.binarySearch(albumChildren, item, MediaItem.COMPARATOR)
                        // A negative pos means not found; abs(pos) - 1 is the insertion index, so
                        // pos -3 gives index 2. Items that compare equal to one already stored are
                        // skipped and not counted. Because mediaItems is pre-sorted, index 0 is
                        // hit only by the first item of each bucket.
                        if (pos < 0) {
                            val insertionIdx: Int = abs(pos) - 1
                            albumChildren.add(insertionIdx, item)
                            // The first item of the sorted album becomes its cover
                            if (insertionIdx == 0) {
                                albumItem.cover = item
                            }
                            incrementCount(albumItem, item)
                            // Update total album item size
                            albumItem.totalSize += item.size
                        }
                    }
                }
            }

            albumItems
        }
    }

    /**
     * Sorts by bucketId, largest first. Elements that are not AlbumItem fail the cast.
     */
    private class AlbumIdDescNestedComparator<T> : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            return compareValues((p2 as AlbumItem).bucketId, (p1 as AlbumItem).bucketId)
        }
    }

    /**
     * Sorts by the totalSize that getAlbumItems adds up, smallest first.
     */
    private class AlbumSizeAscComparator<T> : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            return compareValues((p1 as AlbumItem).totalSize, (p2 as AlbumItem).totalSize)
        }
    }

    /**
     * Orders by the date that the title shows (the newest item's, the cover's), oldest first; an
     * album with no cover comes first.
     */
    private class AlbumNameAscComparator<T> : Comparator<T> {
        override fun compare(p1: T, p2: T): Int {
            return compareValues((p1 as AlbumItem).cover?.timestamp, (p2 as AlbumItem).cover?.timestamp)
        }
    }
}

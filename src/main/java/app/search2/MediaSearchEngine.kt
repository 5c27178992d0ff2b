/*
 * Answers a text query over the media library in three passes, each grouping matching items by a
 * string key. The first pass matches paths and names on the in-memory list. The second matches
 * location strings on a fresh load from appMediaDao. The third matches each item's searchText.
 * Groups keep first-seen order within a pass, passes are appended in that order, and they carry
 * type tags 0, 1 and 2. searchGroup runs the same search and folds all groups into one sorted,
 * de-duplicated list.
 */
package app.search2

import app.data.media.MediaDataSource
import app.gallery.model.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Collections
import kotlin.math.abs

/**
 * Holds every image and video in one list, sorted by MediaItem.COMPARATOR once at construction; location
 * results instead reload from appMediaDao on every search.
 */
class MediaSearchEngine(
    mImageItems: List<ImageItem>,
    mVideoItems: List<VideoItem>,
    mAppMediaDao: MediaDataSource
) {

    val appMediaDao: MediaDataSource = mAppMediaDao
    val mediaItems = ArrayList<MediaItem>()


    init {
        mediaItems.addAll(mImageItems)
        mediaItems.addAll(mVideoItems)
        Collections.sort(mediaItems, MediaItem.COMPARATOR)
    }

    /**
     * Every call builds new result objects with nothing kept between searches, so each call scans
     * mediaItems twice and reloads both lists from the data source.
     */
    fun search(searchText: String): MutableList<SearchResultItem> {

        val searchDatas = ArrayList<SearchResultItem>()

        val cacheDatasByName = ArrayList<SearchResultItem>()
        // Path and name matches share this map, so a name equal to some item's path joins that
        // path's group. An item whose path and name both match is added once per match.
        val searchDatasCacheByName = HashMap<String, SearchResultItem>()
        for (item in mediaItems) {
            val path = item.path
            if (path != null && path.contains(searchText, true)) {
                var searchResultItem = searchDatasCacheByName[path]
                if (null == searchResultItem) {
                    searchResultItem = SearchResultItem(searchText, path, 0)
                    cacheDatasByName.add(searchResultItem)
                    searchDatasCacheByName[path] = searchResultItem
                }
                // count always grows with mediaList, while imageCount and videoCount track only
                // those two subclasses, so any other MediaItem kind raises count alone.
                searchResultItem.count += 1
                if (item is ImageItem) {
                    searchResultItem.imageCount += 1
                } else if (item is VideoItem) {
                    searchResultItem.videoCount += 1
                }
                searchResultItem.mediaList.add(item)
            }
            val name = item.name
            if (name != null && name.contains(searchText, true)) {
                var searchResultItem = searchDatasCacheByName[name]
                if (null == searchResultItem) {
                    searchResultItem = SearchResultItem(searchText, name, 0)
                    cacheDatasByName.add(searchResultItem)
                    searchDatasCacheByName[name] = searchResultItem
                }
                searchResultItem.count += 1
                if (item is ImageItem) {
                    searchResultItem.imageCount += 1
                } else if (item is VideoItem) {
                    searchResultItem.videoCount += 1
                }
                searchResultItem.mediaList.add(item)
            }
        }
        searchDatas.addAll(cacheDatasByName)

        val mergeList = ArrayList<MediaItem>()
        // This reloads images and videos from the data source instead of reusing mediaItems, then
        // sorts them with the same comparator so each location group fills in that order.
        mergeList.addAll(appMediaDao.getAllImages())
        mergeList.addAll(appMediaDao.getVideoList())
        Collections.sort(mergeList, MediaItem.COMPARATOR)
        val searchDatasCache = HashMap<String, SearchResultItem>()
        val cacheDatas = ArrayList<SearchResultItem>()
        for (item in mergeList) {
            // Items without a country name are never location matches, even when their address
            // fields are set.
            if (item.countryName == null) continue
            val sb = StringBuilder()
            if (item.address != null) {
                sb.append(item.address)
            }
            if (item.adminArea != null) {
                sb.append(", ").append(item.adminArea)
            }
            if (item.locality != null) {
                sb.append(", ").append(item.locality)
            }
            if (item.thoroughfare != null) {
                sb.append(", ").append(item.thoroughfare)
            }
            // Non-null parts are joined by ", ", so a null address leaves a leading separator. For
            // example, only adminArea A and locality L give ", A, L". The whole string is both the
            // match target and the group key.
            val address = sb.toString()
            if (address.contains(searchText, true)) {
                var searchResultItem = searchDatasCache[address]
                if (searchResultItem == null) {
                    searchResultItem = SearchResultItem(searchText, address, 1)
                    cacheDatas.add(searchResultItem)
                    searchDatasCache[address] = searchResultItem
                }
                searchResultItem.count += 1
                searchResultItem.mediaList.add(item)
                if (item is ImageItem) {
                    searchResultItem.imageCount += 1
                } else if (item is VideoItem) {
                    searchResultItem.videoCount += 1
                }
            }
        }
        searchDatas.addAll(cacheDatas)

        val searchDatasCacheByText = HashMap<String, SearchResultItem>()
        val cacheDatasByText = ArrayList<SearchResultItem>()
        for (item in mediaItems) {
            val itemText = item.searchText ?: continue
            // Unlike the path, name and location passes, this match is case-sensitive.
            if (itemText.contains(searchText, false)) {
                var searchResultItem = searchDatasCacheByText[itemText]
                if (searchResultItem == null) {
                    searchResultItem = SearchResultItem(searchText, itemText, 2)
                    searchDatasCacheByText[itemText] = searchResultItem
                    cacheDatasByText.add(searchResultItem)
                }
                searchResultItem.count += 1
                searchResultItem.mediaList.add(item)
                if (item is ImageItem) {
                    searchResultItem.imageCount += 1
                } else if (item is VideoItem) {
                    searchResultItem.videoCount += 1
                }
            }
        }
        searchDatas.addAll(cacheDatasByText)

        return searchDatas
    }

    fun searchGroup(searchText: String): SearchResultItem {
        val searchDatas = search(searchText)
        // Keyed by the raw query with a null first argument and type -1, this holds the union of
        // every group's items.
        val groupResultItem = SearchResultItem(null, searchText, -1)
        for (searchData in searchDatas) {
            for (mediaItem in searchData.mediaList) {
                // The list stays sorted by MediaItem.COMPARATOR because every insert lands at the
                // binary-search insertion point.
                val index = Collections.binarySearch(groupResultItem.mediaList, mediaItem, MediaItem.COMPARATOR)
                // binarySearch returns -(insertion point) - 1 for a missing item, so abs(index) -
                // 1 recovers the insertion point; for example, -3 gives 2. A non-negative index
                // means an item comparing equal is already present, so items found by several
                // groups are counted once.
                if (index < 0) {
                    groupResultItem.mediaList.add(abs(index) - 1, mediaItem)
                    groupResultItem.count += 1
                    if (mediaItem is ImageItem) {
                        groupResultItem.imageCount += 1
                    } else if (mediaItem is VideoItem) {
                        groupResultItem.videoCount += 1
                    }
                }
            }
        }
        return groupResultItem
    }


}

/*
 * Declares read and write operations over albums, images, videos, featured items and cache items
 * as abstract functions with no default bodies, so any class that implements it decides what each
 * call stores or returns. Albums travel as SortableKey and media as the bean types, and most kinds
 * come in both single-item and list-taking forms. Lookups by position or id return nullable
 * results, while list queries return non-null List values.
 */
package app.data.media

import app.gallery.model.SortableKey
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Read and write contract for albums, images, videos, featured items and cache items. It fixes no
 * ordering or threading rules, so callers cannot rely on either. A member's name doesn't always
 * say what its callers use it for (removeImage writes an image back, updateImage deletes it...):
 * MediaDataSource_Impl says on each member what it does.
 */
interface MediaDataSource {
    /**
     * Albums are passed and returned as SortableKey throughout: addAlbum, getAlbum, getAlbums,
     * updateAlbum and updateAlbums all share that type.
     */
    fun addAlbum(album: SortableKey)
    fun addFeaturedImage(image: FeaturedImageItem)
    fun addFeaturedVideo(video: FeaturedVideoItem)
    fun addImage(image: ImageItem)
    fun addVideo(video: VideoItem)
    /**
     * Counts come back as plain Int; countImagesByAlbum filters by a Long album id and
     * countVideosByDate by a Long date whose unit the signature does not fix.
     */
    fun countImages(): Int
    fun countImagesByAlbum(albumId: Long): Int
    fun countVideosByDate(date: Long): Int
    /**
     * Positional lookups take an Int index and return a nullable value, so callers must handle
     * null before using the item.
     */
    fun getAlbum(index: Int): SortableKey?
    fun getAlbums(): List<SortableKey>
    fun getAllImages(): List<ImageItem>
    fun getAllVideos(): List<VideoItem>
    fun getAllVideosSorted(): List<VideoItem>
    /**
     * Cache queries are filtered by an Int type argument, and the signature gives no meaning to
     * its values.
     */
    fun getCacheImages(type: Int): List<CacheImageItem>
    fun getCacheVideos(type: Int): List<CacheVideoItem>
    fun getCachedImages(): List<ImageItem>
    fun getFavoriteImages(): List<ImageItem>
    fun getFavoriteVideos(): List<VideoItem>
    fun getFeaturedImage(index: Int): FeaturedImageItem?
    fun getFeaturedVideo(index: Int): FeaturedVideoItem?
    fun getImage(index: Int): ImageItem?
    fun getImageById(id: Long): ImageItem?
    fun getImageList(): List<ImageItem>
    fun getImagesByAlbum(albumId: Long): List<ImageItem>
    fun getImagesByDate(date: Long): List<ImageItem>
    fun getRecentImages(): List<ImageItem>
    fun getRecentVideos(): List<VideoItem>
    fun getTrashImages(): List<ImageItem>
    fun getVideo(index: Int): VideoItem?
    fun getVideoById(id: Long): VideoItem?
    fun getVideoCount(): Int
    fun getVideoList(): List<VideoItem>
    fun getVideos(): List<VideoItem>
    fun getVideosByAlbum(albumId: Long): List<VideoItem>
    fun getVideosByDate(date: Long): List<VideoItem>
    fun insertVideos(list: List<VideoItem>)
    fun removeFeaturedImage(featuredImageItem: FeaturedImageItem)
    fun removeFeaturedVideo(featuredVideoItem: FeaturedVideoItem)
    fun removeImage(imageItem: ImageItem)
    fun removeImages(list: List<ImageItem>)
    fun removeVideo(videoItem: VideoItem)
    fun removeVideos(list: List<VideoItem>)
    fun replaceCacheImages(list: List<CacheImageItem>)
    fun replaceFeaturedImages(list: List<FeaturedImageItem>)
    fun replaceFeaturedVideos(list: List<FeaturedVideoItem>)
    fun replaceImages(list: List<ImageItem>)
    fun setFeaturedImages(list: List<FeaturedImageItem>)
    fun setFeaturedVideos(list: List<FeaturedVideoItem>)
    fun updateAlbum(album: SortableKey)
    fun updateAlbums(list: List<SortableKey>)
    fun updateCacheVideos(list: List<CacheVideoItem>)
    fun updateFeaturedImage(image: FeaturedImageItem)
    fun updateFeaturedImages(list: List<FeaturedImageItem>)
    fun updateFeaturedVideo(featuredVideoItem: FeaturedVideoItem)
    fun updateFeaturedVideos(list: List<FeaturedVideoItem>)
    fun updateImage(imageItem: ImageItem)
    fun updateImages(list: List<ImageItem>)
    fun updateVideo(videoItem: VideoItem)
    fun updateVideos(list: List<VideoItem>)
}

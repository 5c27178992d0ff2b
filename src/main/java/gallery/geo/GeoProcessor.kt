/*
 * Fills in GPS coordinates and place names for gallery media and writes them back through
 * MediaDataSource. updateLocations runs a full pass: on Android 10 and later it reads EXIF
 * latitude and longitude from the original image files in batches of 100, then reverse-geocodes
 * the recent or all images and videos, stores the results, marks the pass done in secure
 * preferences and pushes changed items to the DataSyncListener's memory cache. resolveLocations
 * does the same for lists the caller supplies, skipping items already named or lacking
 * coordinates. Both go through lookupAddress, which asks Geocoder for one address and turns lookup
 * errors into null.
 */
package gallery.geo

import android.content.ContentResolver
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import app.data.media.MediaDataSource
import app.gallery.data.DataSyncListener
import app.security.SecurePreferences
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.IOException

/**
 * 地理位置处理器
 * 负责处理图片的地理位置信息提取和反向地理编码
 */
class GeoProcessor(
    val context: Context,
    val mediaDao: MediaDataSource,
    val contentResolver: ContentResolver,
    val dataSourceContract: DataSyncListener
) {
    
    /**
     * 更新地理位置信息
     */
    fun updateLocations(isRecent: Boolean): Boolean {
        // setRequireOriginal needs API 29, so older devices skip the EXIF read and geocode with
        // whatever coordinates are already stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // The images shown in the gallery (neither private nor recycled), whose files the
                // media store holds.
                val heicImages = mediaDao.getAllImages()
                val batch = ArrayList<com.fenvaro.photos.gallery.data.bean.ImageItem>()
                // Coordinates are saved in chunks, with count tracking the batch size so that each
                // 100 items are written and the batch reused; for example, 250 items give writes
                // of 100, 100 and a final 50.
                var count = 0
                
                for (heicItem in heicImages) {
                    // coordinates are read from EXIF only for items whose mime type passes the check
                    if (heicItem.mimeType2?.let { ExifInterface.isSupportedMimeType(it) } == true) {
                        val uri = heicItem.queryUri ?: continue
                        
                        try {
                            // setRequireOriginal asks for the unredacted file, because the media
                            // store may strip location tags otherwise and latLong would then be
                            // null; a null stream just skips the item.
                            val exifInput = contentResolver.openInputStream(MediaStore.setRequireOriginal(uri)) ?: continue
                            // latLong is [latitude, longitude], or null when the EXIF data holds
                            // no GPS tags; use closes the stream in both cases.
                            val coords = exifInput.use { ExifInterface(it, ExifInterface.STREAM_TYPE_FULL_IMAGE_DATA).latLong }
                            
                            if (coords != null) {
                                heicItem.latitude = coords[0]
                                heicItem.longitude = coords[1]
                                batch.add(heicItem)
                                count++
                            }
                        } catch (e: Exception) {
                            // UnsupportedOperationException is the case logged as lacking
                            // location-read permission, but any exception ends the whole call with
                            // false, before geocoding and before the success flag is saved;
                            // batches already written stay written.
                            if (e is UnsupportedOperationException) {
                                Log.i("GeoProcessor", "没有后台读取位置的权限")
                            }
                            return false
                        }
                        
                        if (count == 100) {
                            mediaDao.updateImages(batch)
                            batch.clear()
                            count = 0
                        }
                    }
                }
                
                // Writes the last batch of fewer than 100 items.
                if (count > 0) {
                    mediaDao.updateImages(batch)
                    batch.clear()
                }
            } catch (e: IllegalStateException) {
                // 忽略异常
            }
        }
        
        val updateList = mutableListOf<MediaItem>()
        
        // 处理图片
        val imageList = if (isRecent) mediaDao.getRecentImages() else mediaDao.getImageList()
        val imageUpdates = ArrayList<com.fenvaro.photos.gallery.data.bean.ImageItem>()
        
        for (image in imageList) {
            val result = lookupAddress(image.latitude, image.longitude)
            if (result != null) {
                // The first address line is stored in countryName and Address.countryName in
                // address.
                image.countryName = result.getAddressLine(0)
                image.adminArea = result.adminArea
                // Images fall back to adminArea when the address has no locality, so
                // TimeLocationGrouper, which groups by locality, still places them; videos keep
                // the locality exactly as returned.
                image.locality = if (result.locality != null) result.locality else result.adminArea
                image.thoroughfare = result.thoroughfare
                image.address = result.countryName
                imageUpdates.add(image)
            }
        }
        
        if (imageUpdates.isNotEmpty()) {
            mediaDao.updateImages(imageUpdates)
            updateList.addAll(imageUpdates)
        }
        
        // 处理视频
        val videoList = if (isRecent) mediaDao.getRecentVideos() else mediaDao.getVideoList()
        val videoUpdates = ArrayList<com.fenvaro.photos.gallery.data.bean.VideoItem>()
        
        for (video in videoList) {
            val result = lookupAddress(video.latitude, video.longitude)
            if (result != null) {
                video.countryName = result.getAddressLine(0)
                video.adminArea = result.adminArea
                video.locality = result.locality
                video.thoroughfare = result.thoroughfare
                video.address = result.countryName
                videoUpdates.add(video)
            }
        }
        
        if (videoUpdates.isNotEmpty()) {
            mediaDao.insertVideos(videoUpdates)
            updateList.addAll(videoUpdates)
        }
        
        // The flag is saved even when nothing was resolved, so it marks that the pass finished
        // rather than that an address was found.
        val editor = SecurePreferences.getInstance(context).defaultPrefs.edit()
        editor.putBoolean("key_geo_process_success", true)
        editor.apply()
        
        // Returns true only when at least one item got an address; the cache receives the same
        // objects that were written.
        if (updateList.isNotEmpty()) {
            dataSourceContract.updateMemoryCache(updateList)
            return true
        }
        
        return false
    }
    
    /**
     * 解析地理位置信息
     */
    fun resolveLocations(imageList: List<com.fenvaro.photos.gallery.data.bean.ImageItem>, videoList: List<com.fenvaro.photos.gallery.data.bean.VideoItem>) {
        val imageUpdates = ArrayList<com.fenvaro.photos.gallery.data.bean.ImageItem>()
        val allUpdates = ArrayList<MediaItem>()
        
        // Cleared after the first UnsupportedOperationException, so the remaining images skip the
        // EXIF read but are still geocoded from their stored coordinates.
        var hasPermission = true
        
        for (image in imageList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasPermission && image.mimeType2?.let { ExifInterface.isSupportedMimeType(it) } == true) {
                val uri = image.queryUri
                if (uri != null) {
                    try {
                        val inputStream = contentResolver.openInputStream(MediaStore.setRequireOriginal(uri))
                        if (inputStream != null) {
                            val result = inputStream.use { ExifInterface(it, ExifInterface.STREAM_TYPE_FULL_IMAGE_DATA).latLong }
                            if (result != null) {
                                image.latitude = result[0]
                                image.longitude = result[1]
                                mediaDao.removeImage(image)
                            }
                        }
                    } catch (e: Exception) {
                        if (e is UnsupportedOperationException) {
                            Log.i("GeoProcessor", "没有后台读取位置的权限")
                            hasPermission = false
                        }
                    }
                }
            }
            
            // Only items with both coordinates non-zero and no countryName yet are geocoded, so
            // already resolved items are not queried again; a point with either coordinate exactly
            // 0.0 is skipped as well.
            if (image.latitude != 0.0 && image.longitude != 0.0 && image.countryName == null) {
                val result = lookupAddress(image.latitude, image.longitude)
                if (result != null) {
                    image.countryName = result.getAddressLine(0)
                    image.adminArea = result.adminArea
                    image.locality = if (result.locality != null) result.locality else result.adminArea
                    image.thoroughfare = result.thoroughfare
                    image.address = result.countryName
                    imageUpdates.add(image)
                }
            }
        }
        
        if (imageUpdates.isNotEmpty()) {
            mediaDao.updateImages(imageUpdates)
            allUpdates.addAll(imageUpdates)
        }
        
        val videoUpdates = ArrayList<com.fenvaro.photos.gallery.data.bean.VideoItem>()
        
        for (video in videoList) {
            if (video.latitude != 0.0 && video.longitude != 0.0 && video.countryName == null) {
                val result = lookupAddress(video.latitude, video.longitude)
                if (result != null) {
                    video.countryName = result.getAddressLine(0)
                    video.adminArea = result.adminArea
                    video.locality = result.locality
                    video.thoroughfare = result.thoroughfare
                    video.address = result.countryName
                    videoUpdates.add(video)
                }
            }
        }
        
        if (videoUpdates.isNotEmpty()) {
            mediaDao.insertVideos(videoUpdates)
            allUpdates.addAll(videoUpdates)
        }
        
        // Images and videos reach the cache in one call, after both have been written.
        if (allUpdates.isNotEmpty()) {
            dataSourceContract.updateMemoryCache(allUpdates)
        }
    }

    /**
     * The first address Geocoder finds for the point, or null when it finds none or the lookup
     * fails.
     */
    private fun lookupAddress(latitude: Double, longitude: Double): Address? = try {
        // Asks for at most one result, with firstOrNull covering an empty list and ?. a null one;
        // IOException from the geocoding service and IllegalArgumentException for a latitude
        // outside -90..90 or a longitude outside -180..180 both become null.
        Geocoder(context).getFromLocation(latitude, longitude, 1)?.firstOrNull()
    } catch (e: IOException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
}

/*
 * Refreshes one time or location group on Dispatchers.IO by rebuilding the groups and returning
 * the one with the same title. Source type 0 regroups the image and video lists; any other type
 * regroups from the DAO.
 */
package gallery.repository

import android.text.TextUtils
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import gallery.geo.TimeLocationGrouper
import app.gallery.grouping.MediaGrouper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun GalleryRepository2.getTimeLocationDetailSuspend(timeLocationItem: TimeLocationItem): TimeLocationItem =
    withContext(Dispatchers.IO) {
        val locationList = if (timeLocationItem.sourceType == 0) {
            MediaGrouper(
                dataSource.imageList,
                dataSource.videoList
            ).groupByTimeLocation()
        } else {
            TimeLocationGrouper(dataSource.mediaDao).groupByLocation()
        }


        var locationItem: TimeLocationItem? = null
        // The loop does not stop at a match, so the last group with an equal title wins.
        for (location in locationList) {
            if (TextUtils.equals(timeLocationItem.title, location.title)) {
                locationItem = location
            }
        }

        // With no match, the passed item is emptied in place, with counts, media list and time
        // reset to zero, and then returned.
        if (locationItem == null) {
            timeLocationItem.apply {
                count = 0
                videoCount = 0
                imageCount = 0
                mediaItems.clear()
                time = 0L
            }
        }

        locationItem ?: timeLocationItem
    }

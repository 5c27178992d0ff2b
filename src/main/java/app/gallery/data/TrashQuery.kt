/*
 * Lists the images and videos in MediaStore's trash, with the expiry column added to each item
 * projection. Each row becomes an item that keeps its recycle time and gets a formatted date text.
 * The two methods follow the same steps for the two media collections.
 */
package app.gallery.data

import android.content.ContentResolver
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import app.pinyin.DateFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

object TrashQuery {

    @JvmStatic
    fun queryTrashedImages(contentResolver: ContentResolver): List<ImageItem> {
        val result = ArrayList<ImageItem>()
        val args = Bundle()
        // The trailing comment names the match mode passed under this query argument.
        args.putInt("android:query-arg-match-trashed", 3) // MATCH_TRASHED_ONLY

        var cursor: Cursor? = null
        // If the query throws, the message is logged and cursor stays null, so the loop is skipped
        // and an empty list is returned.
        try {
            cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ImageItem.PROJECTION + MediaStore.MediaColumns.DATE_EXPIRES,
                args,
                null
            )
        } catch (e: Exception) {
            Log.i("getTrashedImage", "Exception ${e.message}")
        }

        while (cursor != null && cursor.moveToNext()) {
            // Rows the factory cannot turn into an item are skipped.
            val item = ImageItem.CREATOR.fromCursor(cursor, true) ?: continue
            // recycleTime is treated as milliseconds, and Long division truncates toward zero. An
            // item 12 hours past its time gives -0.5 days, which becomes 0, so it is kept. At 36
            // hours past, the result is -1, so the item is dropped.
            val recycleDays = ((item.recycleTime - System.currentTimeMillis()) / 1000 / 3600 / 24).toInt()
            if (recycleDays >= 0) {
                item.dateText = DateFormatter.formatMonthDayYear(item.timestamp)
                result.add(item)
            }
        }
        // The cursor is closed only after the loop finishes.
        cursor?.close()
        return result
    }

    @JvmStatic
    fun queryTrashedVideos(contentResolver: ContentResolver): List<VideoItem> {
        val result = ArrayList<VideoItem>()
        val args = Bundle()
        args.putInt("android:query-arg-match-trashed", 3) // MATCH_TRASHED_ONLY

        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoItem.PROJECTION + MediaStore.MediaColumns.DATE_EXPIRES,
                args,
                null
            )
        } catch (e: Exception) {
            Log.i("getTrashedVideo", "Exception ${e.message}")
        }

        while (cursor != null && cursor.moveToNext()) {
            val item = VideoItem.CREATOR.fromCursor(cursor, true) ?: continue
            val recycleDays = ((item.recycleTime - System.currentTimeMillis()) / 1000 / 3600 / 24).toInt()
            if (recycleDays >= 0) {
                item.dateText = DateFormatter.formatMonthDayYear(item.timestamp)
                result.add(item)
            }
        }
        cursor?.close()
        return result
    }
}

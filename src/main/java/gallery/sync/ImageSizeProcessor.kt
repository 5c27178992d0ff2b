package gallery.sync

import android.graphics.BitmapFactory
import app.data.media.MediaDataSource
import com.fenvaro.photos.gallery.data.bean.ImageItem
import java.io.File

/**
 * Fills the width and height that the media store left at 0 from the image file's header, and
 * writes the filled rows back.
 */
class ImageSizeProcessor(private val mediaDao: MediaDataSource) {

    fun fillImageSizes(images: List<ImageItem>) {
        val filled = ArrayList<ImageItem>()
        for (item in images) {
            val path = item.path2
            if ((item.width > 0 && item.height > 0) || path == null || !File(path).exists()) {
                continue
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            if (options.outWidth > 0 && options.outHeight > 0) {
                item.width = options.outWidth
                item.height = options.outHeight
                filled.add(item)
            }
        }
        if (filled.isNotEmpty()) {
            mediaDao.updateImages(filled)
        }
    }
}

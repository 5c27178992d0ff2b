/*
 * A Glide ModelLoader that accepts every Thumbnail. It pairs each one with a cache key and a
 * VideoFrameFetcher that decodes the frame.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

class ThumbnailModelLoader(private val context: Context) : ModelLoader<Thumbnail, Bitmap> {
    override fun handles(model: Thumbnail): Boolean {
        return true
    }

    override fun buildLoadData(
        model: Thumbnail, width: Int, height: Int, options: Options
    ): ModelLoader.LoadData<Bitmap> {
        // The key joins uri and time with an underscore, so requests for the same video and time
        // share one source entry while other times get their own. The requested width and height
        // are not part of the key.
        return ModelLoader.LoadData(
            ObjectKey("${model.uri}_${model.time}"),
            VideoFrameFetcher(context, model)
        )
    }
}

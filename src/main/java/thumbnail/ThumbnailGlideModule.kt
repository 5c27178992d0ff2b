package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail
import s3.d_2

/**
 * Registers the Thumbnail loader with Glide when components are set up.
 */
class ThumbnailGlideModule : d_2() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Passes the model class, result class and factory to registry.c.
        registry.c(Thumbnail::class.java, Bitmap::class.java, ThumbnailFetcherFactory(context))
    }
}

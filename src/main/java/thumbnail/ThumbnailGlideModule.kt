/*
 * A Glide library module, found through its @GlideModule annotation, that registers
 * ThumbnailFetcherFactory so that Thumbnail models can load as Bitmaps.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.LibraryGlideModule

@GlideModule
class ThumbnailGlideModule : LibraryGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append places this loader after any already registered for the same model and data
        // types.
        registry.append(Thumbnail::class.java, Bitmap::class.java, ThumbnailFetcherFactory(context))
    }
}

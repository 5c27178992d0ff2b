package viewholder

import android.graphics.drawable.Drawable
import app.gallery.listener.GalleryAdapterHost
import com.bumptech.glide.RequestBuilder

/**
 * What a sample cell shows: the grid's Glide request and, as the sample's picture, the grid's
 * placeholder (a sample item has no media of its own).
 */
class SampleLoader(private val host: GalleryAdapterHost) {
    fun loadRequest(): RequestBuilder<Drawable> = host.getRequestBuilder()

    fun sampleDrawable(): Drawable? = host.getPlaceholder()
}

/*
 * A Glide factory that supplies loaders turning Thumbnail models into Bitmaps. Each build call
 * returns a new ThumbnailModelLoader that shares the context given here, and the
 * MultiModelLoaderFactory goes unused.
 */
package thumbnail

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail

class ThumbnailFetcherFactory(private val context: Context) :
    ModelLoaderFactory<Thumbnail, Bitmap> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Thumbnail, Bitmap> {
        return ThumbnailModelLoader(context)
    }

    /**
     * The factory holds only the context, so there is nothing to free.
     */
    override fun teardown() {
        // Nothing to release.
    }
}

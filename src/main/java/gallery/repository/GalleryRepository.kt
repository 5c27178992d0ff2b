/*
 * Holds the one DataSourceSync built from a context, resolver, media source and change listener.
 * GalleryRepository2's init fills instance under a lock and reuses its dataSource.
 */
package gallery.repository

import android.content.ContentResolver
import android.content.Context
import app.data.media.MediaDataSource
import app.gallery.data.ChangeListener
import app.gallery.data.DataSourceSync

class GalleryRepository(
    context: Context,
    resolver: ContentResolver,
    mediaDataSource: MediaDataSource,
    listener: ChangeListener
) {


    companion object {

        /**
         * Written by GalleryRepository2's init inside a lock on this companion, and read there to
         * share one DataSourceSync.
         */
        var instance: GalleryRepository? = null

    }


    val dataSource = DataSourceSync(context, resolver, mediaDataSource, listener)

}

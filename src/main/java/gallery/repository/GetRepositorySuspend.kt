/*
 * Returns the process-wide GalleryRepository2, creating it on Dispatchers.IO from the application
 * context under double-checked locking, since construction builds the database.
 */
package gallery.repository

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.getRepositorySuspend(): GalleryRepository2 = withContext(Dispatchers.IO) {
    if (GalleryRepository2.instance == null) {
        synchronized(GalleryRepository2::class.java) {
            if (GalleryRepository2.instance == null) {
                GalleryRepository2.instance = GalleryRepository2(applicationContext)
            }
        }
    }
    GalleryRepository2.instance!!
}

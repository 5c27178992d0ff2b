package gallery.repository

import android.content.Context
import app.pinyin.ViewModelCoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts the gallery's data once storage may be read: the repository is built, and its data
 * source reads the media store into the database and watches it. A repository built before the
 * grant saw nothing, so it reloads.
 */
class GalleryInitializer private constructor() {

    fun init(context: Context) {
        val appContext = context.applicationContext
        ViewModelCoroutineScope().launch {
            val existed = GalleryRepository2.instance != null
            val repository = appContext.getRepositorySuspend()
            if (existed) {
                repository.onReloadAll()
            }
        }
    }

    companion object {
        private val instance = GalleryInitializer()

        @JvmStatic
        fun getInstance(): GalleryInitializer = instance
    }
}

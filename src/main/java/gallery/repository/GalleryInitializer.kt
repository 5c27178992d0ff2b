package gallery.repository

import android.content.Context
import app.pinyin.ViewModelCoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts the gallery's data once storage may be read: the repository is built, and its data
 * source reads the media store into memory and the database, then watches it.
 */
class GalleryInitializer private constructor() {

    fun init(context: Context) {
        val appContext = context.applicationContext
        ViewModelCoroutineScope().launch {
            appContext.getRepositorySuspend().onReloadAll()
        }
    }

    companion object {
        private val instance = GalleryInitializer()

        @JvmStatic
        fun getInstance(): GalleryInitializer = instance
    }
}

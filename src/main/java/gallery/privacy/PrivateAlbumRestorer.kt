/*
 * Restores all private albums in the background when storage permission is granted and the media
 * database holds at least one image or video. The work runs in a new ViewModelCoroutineScope: the
 * repository is obtained on Dispatchers.IO, the counts are read from its media DAO, and the data
 * source's restoreAllPrivateAlbum is called with null.
 */
package gallery.privacy

import android.content.Context
import app.pinyin.ViewModelCoroutineScope
import app.util.PermissionHelper
import gallery.repository.getRepositorySuspend
import launcher.PickerLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PrivateAlbumRestorer : PickerLauncher() {
    @JvmStatic
    fun restoreAllPrivateAlbum(context: Context) {
        if (!PermissionHelper.hasStoragePermissions(context)) {
            return
        }

        ViewModelCoroutineScope().launch {
            val appCtx = context.applicationContext
            val repository = withContext(Dispatchers.IO) {
                appCtx.getRepositorySuspend()
            }

            val db = repository.database

            val ds = db.getMediaDao()
            if (ds != null) {
                val imageCount: Int = ds.countImages()
                val videoCount: Int = ds.getVideoCount()
                // An empty store, with 0 images and 0 videos, ends the coroutine without restoring
                // anything.
                if (imageCount + videoCount <= 0) {
                    return@launch
                }

                withContext(Dispatchers.IO) {
                    appCtx.getRepositorySuspend()
                }.dataSource.restoreAllPrivateAlbum(null)
            }
        }
    }
}

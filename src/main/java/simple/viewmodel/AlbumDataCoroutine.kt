/*
 * Builds the album list for the select view model. It gets the repository on the IO dispatcher and
 * asks it for albums by mode, media type and sort order. Under scoped storage it keeps only albums
 * whose folder MediaSaver counts as public, then publishes them to albumsLiveData.
 */
package simple.viewmodel

import android.app.Application
import app.pinyin.MediaSaver
import app.pinyin.StoragePaths
import sort.SortManager
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import gallery.repository.getRepositorySuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun SelectViewModel.AlbumDataCoroutine(
    albumMode: Int,
    mediaType: Int,
    sortManager: SortManager,
    supportMovies: Boolean,
) {
    val repository = withContext(Dispatchers.IO) { getApplication<Application>().getRepositorySuspend() }
    if (repository.isDataLoading()) {
        return
    }
    val albumItems = repository.provideAlbumData(albumMode, mediaType, sortManager)
    val publicAlbums: MutableList<AlbumItem> = ArrayList()
    // Without scoped storage every album is kept, even one with a null path. With scoped storage
    // an album with a null path is dropped.
    if (StoragePaths.isScopedStorage) {
        for (albumItem in albumItems) {
            albumItem.path?.let {
                if (MediaSaver.isInPublicDirectory(
                        File(it),
                        supportMovies,
                        ""
                    )
                ) {
                    publicAlbums.add(albumItem)
                }
            }
        }
    } else {
        publicAlbums.addAll(albumItems)
    }
    albumsLiveData.value = publicAlbums
}

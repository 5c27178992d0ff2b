/*
 * Extends GalleryViewModel with one MutableLiveData of AlbumListState, which both refresh
 * extension functions write to.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.gallery.viewmodel.GalleryViewModel
import album.AlbumListState

class LibViewModel(application:Application):GalleryViewModel(application) {
    val albumsLiveData: MutableLiveData<AlbumListState> =
        MutableLiveData<AlbumListState>()
}

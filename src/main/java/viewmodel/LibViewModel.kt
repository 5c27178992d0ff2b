package viewmodel

import android.app.Application
import androidx.lifecycle.d0_2
import app.gallery.viewmodel.GalleryViewModel
import state.AlbumListState

class LibViewModel(application:Application):GalleryViewModel(application) {
    /**
     * Written by the refresh extensions; counts are filled in before each publish.
     */
    val albumsLiveData: d0_2<AlbumListState> =
        d0_2<AlbumListState>()
}

/*
 * Passes each album list it is invoked with straight to the picker fragment's album adapter
 * through setAlbums.
 */
package app.gallery.picker

import com.fenvaro.photos.gallery.common.lib.ui.picker.AlbumPickerFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem

class AlbumListCallback(private val fragment: AlbumPickerFragment) :
    Function1<List<AlbumItem>, Unit> {
    override fun invoke(albumList: List<AlbumItem>) {
        fragment.albumAdapter.setAlbums(albumList)
    }
}

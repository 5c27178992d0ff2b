/*
 * Applies a new album list state to the fragment by storing its total count, then handing its
 * albums to the album adapter.
 */
package app.ui.callbacks

import album.AlbumListState
import kotlin.jvm.internal.Lambda

internal class MediaSelectionCallback(private val adapter: BaseAlbumFragment) : Lambda<Unit>(1), Function1<AlbumListState, Unit> {
    override fun invoke(albumListState: AlbumListState) {
        val more = adapter
        more.totalCount = albumListState.totalCount
        more.albumAdapter().setAlbums(albumListState.albums)
    }
}

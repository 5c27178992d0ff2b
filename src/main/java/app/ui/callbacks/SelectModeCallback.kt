/*
 * Records whether deletion goes to trash, snapshots the selected albums into albumItems, then
 * requests their details with code 0.
 */
package app.ui.callbacks

import kotlin.jvm.internal.Lambda

internal class SelectModeCallback(private val adapter: BaseAlbumFragment) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    override fun invoke(toTrash: Boolean) {
        adapter.deleteToTrash = toTrash
        adapter.albumItems.clear()
        adapter.albumItems.addAll(adapter.selectedItems)
        val more = adapter
        more.galleryViewModel().getAlbumDetail(adapter.albumItems, adapter.albumDetailListener, 0)
    }
}

/*
 * Stores a chosen sort manager on the fragment and applies it; a null choice leaves the current
 * sort unchanged.
 */
package app.ui.callbacks

import sort.SortManager
import kotlin.jvm.internal.Lambda

internal class SortSelectedCallback(private val adapter: BaseAlbumFragment) : Lambda<Unit>(1), Function1<SortManager?, Unit> {
    override fun invoke(sortManager: SortManager?) {
        if (sortManager != null) {
            adapter.sortManager = sortManager
            val more = adapter
            more.applySort(sortManager)
        }
    }
}

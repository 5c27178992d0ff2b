package editor.ui

import app.shape2.LayoutPageCollection
import shape.ShapeLayout

/**
 * Observer that fires whenever [LayoutViewModel.getLayouts] emits a new layout page collection.
 *
 * It copies the page collection into the fragment and updates the item adapter with the new list.
 */
class LayoutListObserver(
    private val host: MultipleCollageFragment,
) : (LayoutPageCollection<ShapeLayout<*>>?) -> Unit {

    override fun invoke(shapeLayoutLayoutPageCollection: LayoutPageCollection<ShapeLayout<*>>?) {
        // A null or empty collection leaves the items and the adapter unchanged.
        if (shapeLayoutLayoutPageCollection != null && shapeLayoutLayoutPageCollection.size() > 0) {
            host.visibleItems.putAll(host.allItems)
            // Entries from the new collection overwrite any equal keys copied from allItems.
            host.visibleItems.putAll(shapeLayoutLayoutPageCollection)
            // Keep the currently selected page layout in sync with the new collection.
            host.selectedItem = shapeLayoutLayoutPageCollection.valueAt(host.selectPosition - 3)
            val adapter = host.collageAdapter!!
            adapter.items = host.visibleItems
            val previous = adapter.selected
            val current = host.selectPosition
            adapter.previous = previous
            adapter.selected = current
            adapter.s()
        }
    }
}

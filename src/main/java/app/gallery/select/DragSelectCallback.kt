package app.gallery.select

/**
 * The grid's side of drag selection: which positions take part and their selected state.
 */
interface DragSelectCallback {
    fun setSelected(index: Int, selected: Boolean)
    fun isSelected(index: Int): Boolean
    fun isIndexSelectable(index: Int): Boolean
}

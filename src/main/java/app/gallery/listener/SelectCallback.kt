package app.gallery.listener

/**
 * Actions of the select top bar (SelectTopView): select all, leave selection mode (cancel) and
 * clear the selection (the select-all toggle pressed while everything is selected).
 */
interface SelectCallback {
    fun selectAll()
    fun exitSelectMode()
    fun clearSelection()
}

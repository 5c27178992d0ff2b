/*
 * Callbacks a view's owner receives for clicks, binding, show/hide, expand/collapse, attach and
 * toggling selection.
 */
package app.gallery.listener

import android.view.View

interface ViewActionListener {
    fun onViewClick(view: View)
    fun onBind()
    fun onShow()
    fun onHide()
    fun onExpand()
    fun onCollapse()
    fun onAttach()
    fun setSelectionEnabled(enabled: Boolean)
}

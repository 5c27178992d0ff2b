package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

/**
 * Select-all state of the timeline's date headers.
 */
interface TimelineGroupListener {
    /** True when every item of the header's group is selected. */
    fun isGroupSelectable(timeLineInfo: TimeLineGroupItem): Boolean

    /** The header's check box was toggled; position is the first item after the header. */
    fun onGroupCheckChanged(position: Int, checked: Boolean)
}

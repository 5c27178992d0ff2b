package app.gallery.grouping

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

/**
 * Orders timeline headers newest first by timestamp.
 */
object TimeLineComparator : Comparator<TimeLineGroupItem> {
    override fun compare(o1: TimeLineGroupItem, o2: TimeLineGroupItem): Int {
        return o2.timestamp.compareTo(o1.timestamp)
    }
}

package home.events

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * 位置变化作为一个事件
 */
class MediaItemPositionEvent(val position:Int, val mediaItem:MediaItem)

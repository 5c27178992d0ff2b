/*
 * Callback that receives one selected media item.
 */
package app.gallery.listener

import com.fenvaro.photos.gallery.data.bean.MediaItem

interface MediaSelectListener {
    fun onItemSelected(item: MediaItem)
}

package app.gallery.listener

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Extending PositionListener means every host must also handle position changes and item touches.
 */
interface GalleryAdapterHost : PositionListener {
    fun isEmpty(): Boolean
    fun getItemViewType(): Int
    fun getRequestBuilder(): RequestBuilder<Drawable>
    fun getPlaceholder(): Drawable?
    fun isLoading(): Boolean
    fun isEnabled(): Boolean
    /**
     * Position-based checks must accept any position the adapter may pass.
     */
    fun isItemSelected(position: Int): Boolean
    fun isHeader(position: Int): Boolean
    fun getMediaType(item: MediaItem): Int
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(view: View, position: Int)
    fun getColumnCount(): Int

    /** A tap came too soon after the last one; cells ignore it. */
    val isFastClick: Boolean get() = false
    /** The list is scrolling; cells refuse taps. */
    val isDirectionScrolling: Boolean get() = false
    /** The fast-scroll rail is being dragged; cells refuse taps. */
    val isRailLoading: Boolean get() = false
    /** A photo is being moved; cells refuse taps. */
    val isMovingPhoto: Boolean get() = false
}

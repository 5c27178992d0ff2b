/*
 * Binds a gallery media item to a grid cell. It loads the thumbnail through the host's Glide
 * request builder, shows favorite, selection and zoom badges from host state, and forwards clicks
 * and long clicks to the host. The load listener sets imageLoaded on either outcome. canClick
 * combines that flag with the host's scrolling, rail-loading and moving-photo flags, so taps are
 * ignored until a load has finished on this holder. Each bind re-runs updateSelection and
 * updateZoomIcon, which subclasses may override.
 */
package gallery.holder

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.GalleryAdapterHost
import com.bumptech.glide.Priority
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.math.max
import kotlin.math.min

abstract class MediaViewHolder(
    view: View,
    val mediaHoldListener: GalleryAdapterHost
) : RecyclerView.ViewHolder(view) {
    /**
     * Set true by loadListener; nothing in this class resets it, so it stays true through the
     * holder's later binds.
     */
    var imageLoaded = false

    val imageView: ImageView = view.findViewById(R.id.iv_image)
    val selectOverlay: View = view.findViewById(R.id.select_overlay)
    val favoriteIcon: ImageView = view.findViewById(R.id.iv_favorite)
    val selectBox: ImageView = view.findViewById(R.id.cb_select)
    val zoomIcon: AppCompatImageView = view.findViewById(R.id.cgallery_zoom_icon)


    /**
     * Fetched once per holder and reused for the badge loads in init and every thumbnail load in
     * bind.
     */
    val requestManager = mediaHoldListener.getRequestBuilder()

    /**
     * Consumes the long press only when canClick allows; otherwise it returns false so the view's
     * default long-press handling continues.
     */
    val longClickListener =
        View.OnLongClickListener {
            if (canClick()) {
                mediaHoldListener.onItemLongClick(imageView, adapterPosition)
                return@OnLongClickListener true
            }
            return@OnLongClickListener false
        }

    val clickListener =
        View.OnClickListener {
            // The zoom icon opens the item's preview and skips the fast-click and canClick checks
            // below.
            if (it === zoomIcon) {
                mediaHoldListener.onItemTouch(imageView, adapterPosition)
                return@OnClickListener
            }
            // When the host reports isFastClick, the tap is dropped before canClick is even
            // consulted.
            if (mediaHoldListener.isFastClick) {
                return@OnClickListener
            }
            // A tap that canClick rejects is ignored.
            if (canClick()) {
                mediaHoldListener.onItemClick(imageView, adapterPosition)
            }
        }

    // Marks the image as loaded once loading has finished, whether it succeeded or failed
    val loadListener = object : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            imageLoaded = true
            // Returning false lets Glide still deliver the drawable, or the failure result, to the
            // target view.
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            imageLoaded = true
            return false
        }
    }

    init {
        zoomIcon.setOnClickListener(clickListener)
        imageView.setOnClickListener(clickListener)
        imageView.setOnLongClickListener(longClickListener)

        // The favorite and zoom badges are loaded once per holder, not per bind; later binds only
        // toggle their visibility.
        requestManager.load(R.drawable.holder_media_favorite).into(favoriteIcon)
        requestManager.load(R.drawable.ic_select_pvw).into(zoomIcon)
        selectBox.setImageResource(R.drawable.cgallery_checkbox_btn)
    }

    private fun canClick(): Boolean {
        // Taps are refused while scrolling, during rail loading, before the image has loaded, or
        // while moving a photo. In select mode (isEnabled) the host toggles the tapped item.
        if (mediaHoldListener.isDirectionScrolling || !imageLoaded || mediaHoldListener.isRailLoading)
            return false
        if (mediaHoldListener.isMovingPhoto) return false
        return true
    }

    open fun bind(item: MediaItem) {
        itemView.setTag(item.mediaId)

        // The favorite badge shows only for favorites that are neither recycled nor copied.
        // Visibility is written only when it actually changes.
        if (item.isFavorite && !item.isRecycled && !item.isCopied) {
            if (favoriteIcon.isVisible.not()) favoriteIcon.isVisible = true
        } else {
            if (favoriteIcon.isVisible) favoriteIcon.isVisible = false
        }

        val columnCount = mediaHoldListener.getColumnCount()
        // The media id as text gives each cell's image view a distinct transition name.
        imageView.transitionName = item.mediaId.toString()

        val placeholder = mediaHoldListener.getPlaceholder()

        if (columnCount == 2) {
            // Two columns: show the whole image, sized to half of the screen
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            // On a 1080x2400 display this gives a 540x1200 override in either orientation, because
            // min and max ignore which side is the width.
            val width = Resources.getSystem().displayMetrics.run {
                min(heightPixels, widthPixels) / 2
            }
            val height = Resources.getSystem().displayMetrics.run {
                max(heightPixels, widthPixels) / 2
            }
            requestManager.load(item.queryUri)
                .dontAnimate().override(width, height)
                .listener(loadListener).placeholder(placeholder).priority(Priority.IMMEDIATE).into(imageView)
        } else {
            // Other column counts crop to fill the cell and load without an explicit size
            // override.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            requestManager.load(item.queryUri)
                .dontAnimate()
                .placeholder(placeholder).priority(Priority.IMMEDIATE).listener(loadListener).into(imageView)
        }

        updateSelection(item)
        updateZoomIcon()
    }

    open fun updateSelection(item: MediaItem) {
        // Outside select mode the checkbox and overlay are both hidden. Inside it, the checkbox is
        // shown unless the host's view type is 1, and whether adapterPosition is selected drives
        // both the checkbox state and the overlay.
        if (mediaHoldListener.isEnabled()) {
            if (selectBox.isVisible.not() && mediaHoldListener.getItemViewType() != 1) {
                selectBox.isVisible = true
            }
            if (mediaHoldListener.isItemSelected(adapterPosition)) {
                if (!selectBox.isSelected) selectBox.isSelected = true
                if (selectOverlay.isVisible.not()) selectOverlay.isVisible = true
            } else {
                if (selectBox.isSelected) selectBox.isSelected = false
                if (selectOverlay.isVisible) selectOverlay.isVisible = false
            }
        } else {
            if (selectBox.isVisible) selectBox.isVisible = false
            if (selectOverlay.isVisible) selectOverlay.isVisible = false
        }
    }

    open fun updateZoomIcon() {
        // The zoom icon is visible exactly while the host reports isLoading.
        if (mediaHoldListener.isLoading()) {
            if (zoomIcon.isVisible.not()) zoomIcon.isVisible = true
        } else {
            if (zoomIcon.isVisible) zoomIcon.isVisible = false
        }
    }
}

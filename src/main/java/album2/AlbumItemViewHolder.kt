/*
 * Binds the extra state of one album row on top of AlbumViewHolder: a top mark, a video indicator,
 * a themed icon for albums without a cover, and the look of the row in selection mode. Every bind
 * sets the visibility, enabled state and alpha of these views again, so a recycled holder never
 * keeps values from its previous album. Whether the row is selectable and whether it is selected
 * both come from the listener passed in at construction.
 */
package album2

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import album.AlbumViewHolder
import app.gallery.callback.AlbumSelectionListener
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem

class AlbumItemViewHolder(
    itemView: View,
    mCallback: AlbumSelectionListener
): AlbumViewHolder(itemView, mCallback) {

    val callback = mCallback
    val checkBox = itemView.findViewById<AppCompatImageView>(R.id.cgallery_album_checkbox)
    val selectOverlay = itemView.findViewById<ImageView>(R.id.select_overlay)
    val videoIndicator = itemView.findViewById<AppCompatImageView>(R.id.cgallery_album_video_indicator)
    var topMark = itemView.findViewById<AppCompatImageView>(R.id.cgallery_album_top_mark)

    init {
        // The check drawable is set once here; later binds only toggle isSelected and visibility,
        // so the drawable must react to the selected state.
        checkBox.setImageResource(R.drawable.cgallery_album_check_btn)
    }

    override fun onBindExtra(albumItem: AlbumItem, placeholder: Drawable?) {
        val isTop = albumItem.isTop
        // Set on every bind, both ways, so a reused holder does not keep the mark of its previous
        // album.
        topMark.isVisible = isTop

        // Only type code 2 shows the video indicator.
        val isVideo = albumItem.type == 2
        videoIndicator.isVisible = isVideo

        // Albums without a cover use a themed icon for their type
        if (albumItem.cover == null) {
            // The count is forced visible before the type switch; only the type 18 branch below
            // may hide it again. When a cover exists, count visibility is not touched here.
            count.isVisible = true
            val icon = when(albumItem.type) {
                4 -> {
                    // Each branch resolves one attribute against the current theme and recycles
                    // the TypedArray right after reading it. getDrawable returns null when the
                    // theme does not define the attribute, which falls back to the placeholder
                    // below.
                    val a = itemView.context.obtainStyledAttributes(intArrayOf(R.attr.albumRecycleBinDrawable))
                    val d = a.getDrawable(0)
                    a.recycle()
                    d
                }
                3 -> {
                    val a = itemView.context.obtainStyledAttributes(intArrayOf(R.attr.albumFavoriteDrawable))
                    val d = a.getDrawable(0)
                    a.recycle()
                    d
                }
                5 -> {
                    val a = itemView.context.obtainStyledAttributes(intArrayOf(R.attr.albumOtherDrawable))
                    val d = a.getDrawable(0)
                    a.recycle()
                    // Only type 5 fills the count from countText and type 8 clears it; the other
                    // types leave the count text as it was.
                    count.text = albumItem.countText
                    d
                }
                18 -> {
                    val a = itemView.context.obtainStyledAttributes(intArrayOf(R.attr.albumCleanDrawable))
                    val d = a.getDrawable(0)
                    a.recycle()
                    d
                }
                8 -> {
                    count.text = ""
                    val a = itemView.context.obtainStyledAttributes(intArrayOf(R.attr.albumPrivateDrawable))
                    val d = a.getDrawable(0)
                    a.recycle()
                    d
                }
                else -> {
                    // Any type not listed gets no themed icon and shows the placeholder instead.
                    null
                }
            }
            if (icon != null) {
                thumb.setImageDrawable(icon)
            } else {
                thumb.setImageDrawable(placeholder)
            }
            if (albumItem.type == 18) {
                // The count is hidden only when cleanText equals the text "null"; any other value
                // is shown as the count.
                if (!TextUtils.equals(albumItem.cleanText, "null")) {
                    count.also {
                        it.isVisible = true
                        it.text = albumItem.cleanText
                    }
                } else {
                    count.isVisible = false
                }
            }
        }

        val selectable = albumItem.selectable
        // The checkbox itself never takes taps, so a tap on it is handled by the row view instead.
        checkBox.isClickable = false
        // Three outcomes: selectable in selection mode shows the checkbox and overlay from the
        // listener's answer; not selectable in selection mode disables the row and dims it to
        // alpha 0.4; outside selection mode everything is reset to enabled and fully opaque.
        if (callback.isSelectionMode()) {
            if (selectable) {
                checkBox.isVisible = true
                // The listener's boolean drives both the checkbox state and the overlay, so the
                // two always agree.
                val selected = callback.onAlbumSelected(albumItem)
                checkBox.isSelected = selected
                selectOverlay.isVisible = selected
                itemView.isEnabled = true
                itemView.alpha = 1f
            } else {
                checkBox.isVisible = false
                selectOverlay.isVisible = false
                itemView.isEnabled = false
                itemView.alpha = 0.4f
            }
        } else {
            checkBox.isVisible = false
            checkBox.isSelected = false
            itemView.isEnabled = true
            itemView.alpha = 1f
            selectOverlay.isVisible = false
        }
    }
}

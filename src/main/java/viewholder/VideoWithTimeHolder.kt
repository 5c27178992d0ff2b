package viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.gallery.listener.GalleryAdapterHost
import app.gallery.listener.SelectionModeListener
import app.pinyin.DateFormatter
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R

/**
 * The time-slot picker's cell of a video: the video badge, the duration and, while the video
 * fills a slot, that slot's number (the host's getMediaType gives the slot, -1 for none).
 */
class VideoWithTimeHolder(
    view: View,
    mediaHoldListener: GalleryAdapterHost,
    selectListener: SelectionModeListener
) : ImageWithTimeHolder(view, mediaHoldListener, selectListener) {
    val durationText: TextView = view.findViewById(R.id.cgallery_video_duration)
    val slotText: TextView = view.findViewById(R.id.cgallery_select_slot_index)

    init {
        mediaHoldListener.getRequestBuilder().load(R.drawable.gallery_ic_video_icon)
            .into(view.findViewById<ImageView>(R.id.cgallery_video_icon))
    }

    override fun bind(item: MediaItem) {
        super.bind(item)
        if (item is VideoItem) {
            durationText.text = DateFormatter.formatDuration(item.duration)
        }
    }

    override fun updateSelection(item: MediaItem) {
        super.updateSelection(item)
        val slot = mediaHoldListener.getMediaType(item)
        if (slot >= 0) {
            slotText.text = (slot + 1).toString()
            slotText.visibility = View.VISIBLE
        } else {
            slotText.visibility = View.GONE
        }
    }
}

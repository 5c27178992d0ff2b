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
 * The picker cell of a video: an [ImageHolder] with the video badge and the duration.
 */
class VideoHolder(
    view: View,
    mediaHoldListener: GalleryAdapterHost,
    selectListener: SelectionModeListener
) : ImageHolder(view, mediaHoldListener, selectListener) {
    val durationText: TextView = view.findViewById(R.id.cgallery_video_duration)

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
}

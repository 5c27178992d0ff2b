/*
 * Extends the media cell with a video badge, loaded once at construction, and a duration label
 * filled in bind after the shared media binding runs.
 */
package gallery.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.gallery.listener.GalleryAdapterHost
import app.pinyin.DateFormatter
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R

class VideoViewHolder(view: View, mediaHoldListener: GalleryAdapterHost) :
    MediaViewHolder(view, mediaHoldListener) {
    val holdListener: GalleryAdapterHost = mediaHoldListener
    var durationText = view.findViewById<TextView>(R.id.cgallery_video_duration)

    init {
        val videoIcon = view.findViewById<ImageView>(R.id.cgallery_video_icon)
        mediaHoldListener.getRequestBuilder().load(R.drawable.gallery_ic_video_icon)
            .into(videoIcon)
    }

    override fun bind(item: MediaItem) {
        super.bind(item)
        // Duration is set only for VideoItem instances when the host is not empty; otherwise the
        // label keeps whatever text a previous bind left.
        if (item is VideoItem && holdListener.isEmpty().not()) {
            durationText.text = DateFormatter.formatDuration(item.duration)
        }
    }
}

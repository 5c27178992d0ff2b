/*
 * Stores the product of the reported width and height in the host's totalThumbWidth, which the
 * timeline scroll listener divides pixel offsets by.
 */
package app.detail2

import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraDetailFragment
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView

class VideoThumbnailSizeListener(
    private val host: CameraDetailFragment
) : VideoThumbnailView.SizeListener {
    override fun onSizeChanged(w: Int, h: Int) {
        host.totalThumbWidth = w * h
    }
}

/*
 * Stores the strip's total pixel width; for example, 20 items of 60 px each give 1200.
 */
package app.gallery.detail

import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView

class VideoThumbnailSizeListener(
    private val mDetailFragment: BaseGalleryDetailFragment
) : VideoThumbnailView.SizeListener {

    override fun onSizeChanged(total: Int, itemWidth: Int) {
        mDetailFragment.videoThumbTotalWidth = total * itemWidth
    }
}

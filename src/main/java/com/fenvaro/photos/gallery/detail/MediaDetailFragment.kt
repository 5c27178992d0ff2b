/*
 * Plain media detail fragment: it keeps the base class's shared-element and drag-dismiss
 * behaviour, hides the toolbar, and picks the video or image overflow menu. Slideshows run in two
 * steps: the dialog opens first, and once it reports ready a SlideshowController is built over the
 * pager and items.
 */
package com.fenvaro.photos.gallery.detail

import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.lib.gallery.R
import app.gallery.detail.BaseGalleryDetailFragment
import gallery.slideshow.SlideshowConfig
import gallery.slideshow.SlideshowController

class MediaDetailFragment : BaseGalleryDetailFragment(), SlideShowDialog.Callback {

    override fun getLayoutId() = R.layout.fragment_lib_media_detail

    override fun getMenuResId(item: MediaItem): Int = if (item is VideoItem) {
        R.menu.menu_detail_bottom_more_video_no_private
    } else {
        R.menu.menu_detail_bottom_more_image_no_private
    }

    override fun shouldShowToolbar(): Boolean = false

    override fun startSlideshow() {
        context?.also { context ->
            SlideShowDialog(context).apply {
                listener = this@MediaDetailFragment
            }.show()
        }
    }

    override fun onSlideShowReady(config: SlideshowConfig) {
        val slideShowString = SlideshowConfig.get(viewPager.context)
        slideControl =
            SlideshowController(slideShowString, viewPager, items, screenKeepOnListener)
        // This must call the base start, because this class's override only reopens the dialog.
        super.startSlideshow()
    }

    companion object
}

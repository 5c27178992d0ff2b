/*
 * Detail page fragment for the file manager entry point, with the same video or image menu choice
 * and two-step slideshow as the camera one. It cannot be dismissed by dragging and shows no
 * toolbar, although it still names a toolbar menu.
 */
package com.fenvaro.photos.gallery.detail

import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.lib.gallery.R
import app.gallery.detail.BaseGalleryDetailFragment
import gallery.slideshow.SlideshowConfig
import gallery.slideshow.SlideshowController

class FileManagerDetailFragment : BaseGalleryDetailFragment(), SlideShowDialog.Callback {

    override fun useSharedElement(): Boolean = false

    override fun getLayoutId() = R.layout.fragment_lib_media_detail

    override fun getMenuResId(item: MediaItem): Int = if (item is VideoItem) {
        R.menu.menu_detail_bottom_more_video_no_private
    } else {
        R.menu.menu_detail_bottom_more_image_no_private
    }

    override fun canDismissOnDrag(): Boolean = false

    override fun shouldShowToolbar(): Boolean = false

    override fun getToolbarMenuId() = R.menu.menu_lib_file_manager_detail_toolbar

    override fun startSlideshow() {
        // With no attached context, nothing is shown and onSlideShowReady is never reached.
        context?.also { context ->
            SlideShowDialog(context).apply {
                listener = this@FileManagerDetailFragment
            }.show()
        }
    }

    override fun onSlideShowReady(config: SlideshowConfig) {
        val slideShowString = SlideshowConfig.get(viewPager.context)
        slideControl = SlideshowController(slideShowString, viewPager, items, screenKeepOnListener)
        // Calls the base start, not this override, which would reopen the dialog; slideControl
        // must already be set.
        super.startSlideshow()
    }

    companion object
}

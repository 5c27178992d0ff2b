/*
 * Detail page fragment for the camera entry point: it picks the bottom overflow menu by whether
 * the current item is a video, turns the toolbar's main action into a jump to
 * LibCameraHomeActivity, and runs slideshows in two steps. startSlideshow only opens a
 * SlideShowDialog with this fragment as its callback, and onSlideShowReady then builds the
 * SlideshowController and hands over to the base class's start.
 */
package com.fenvaro.photos.gallery.detail

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.lib.gallery.R
import app.gallery.detail.BaseGalleryDetailFragment
import gallery.slideshow.SlideshowConfig
import gallery.slideshow.SlideshowController

class CameraDetailFragment : BaseGalleryDetailFragment(), SlideShowDialog.Callback {
    override fun useSharedElement(): Boolean = false

    override fun getLayoutId() = R.layout.fragment_lib_media_detail

    override fun getMenuResId(item: MediaItem): Int = if (item is VideoItem) {
        R.menu.menu_detail_bottom_more_video_no_private
    } else {
        R.menu.menu_detail_bottom_more_image_no_private
    }

    override fun getToolbarMenuId() = R.menu.menu_lib_camera_detail_toolbar

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        var handled = false
        when (menuItem.itemId) {
            R.id.cgallery_detail_action_main -> {
                handled = true
                val b = arguments
                // A missing arguments bundle or a missing key gives false, and the flag is passed
                // on unchanged to the home activity.
                val fullScreen = b?.getBoolean("key-full-screen") ?: false
                val activity = activity
                activity?.also {
                    val intent = Intent(it, LibCameraHomeActivity::class.java)
                    val bundle = Bundle()
                    bundle.putBoolean("key-full-screen", fullScreen)
                    intent.putExtras(bundle)
                    it.startActivity(intent)
                    // Finishing closes the hosting detail activity, so it is not left under the
                    // home screen.
                    it.finish()
                }
            }
        }

        return handled
    }

    override fun startSlideshow() {
        context?.also { context ->
            SlideShowDialog(context).apply {
                listener = this@CameraDetailFragment
            }.show()
        }
    }

    override fun onSlideShowReady(config: SlideshowConfig) {
        val slideShowString = SlideshowConfig.get(viewPager.context)
        slideControl =
            SlideshowController(slideShowString, viewPager, items, screenKeepOnListener)
        // This has to be the base start: this class's own startSlideshow would just open the
        // dialog again, so slideControl must be set before this call.
        super.startSlideshow()
    }

    companion object
}

/*
 * Shows the album list from the activity-scoped LibViewModel, with an optional banner ad in the
 * gallery_bannerAd layout. The host activity must set showBannerAd before the fragment's views are
 * created, because initViews reads it once. Sorting reloads the camera albums through the view
 * model, and onDestroy clears the banner and releases it through the ads helper.
 */
package com.fenvaro.photos.gallery.album

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import android.app.Application
import app.ui.callbacks.BaseAlbumFragment
import sort.SortManager
import com.fenvaro.photos.lib.gallery.R
import com.fenvaro.promotion.ads.helper.AdsHelper
import viewmodel.LibViewModel
import kotlinx.coroutines.launch
import viewmodel.refreshCameraAlbum

class AlbumFragment : BaseAlbumFragment() {

    /**
     * Shared with the host activity, so the album data and its reloads outlive this fragment.
     */
    val viewModel: LibViewModel by activityViewModels()
    lateinit var bannerAdLayout: FrameLayout
    var showBannerAd: Boolean = false

    override fun getAlbumLiveData() = viewModel.albumsLiveData

    override fun getLayoutId(): Int {
        return R.layout.fragment_album
    }

    override fun getAlbumType(): Int {
        return 9
    }

    override fun initViews(view: View) {
        // Kept in a field because onDestroy needs the same container to release the banner.
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // No banner is requested without an application context.
        if (showBannerAd) {
            (view.context.applicationContext as? Application)?.let {
                val helper = AdsHelper.getInstance(it)
                helper.showBannerAd(view.context, bannerAdLayout)
            }
        }
    }

    /**
     * The reload runs in viewModelScope, so it keeps going if this fragment is destroyed before it
     * finishes.
     */
    override fun applySort(sortManager: SortManager) {
        // Reload the albums in the view model's scope
        val albumViewModel = viewModel
        albumViewModel.viewModelScope.launch { albumViewModel.refreshCameraAlbum(sortManager) }
    }

    /**
     * Views are removed from the container before the helper is asked to destroy the banner ad
     * held in that container.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerAdLayout.removeAllViews()
        this@AlbumFragment.activity?.let { activity ->
            (activity.applicationContext as? Application)?.let { application ->
                AdsHelper.getInstance(application).destroyBannerAd(bannerAdLayout)
            }
        }
    }

    companion object
}

package com.fenvaro.photos.gallery.album

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.u_2
import fragment.BaseAlbumFragment
import sort.SortManager
import com.fenvaro.photos.lib.gallery.R
import com.fenvaro.promotion.ads.helper.AdsHelper
import viewmodel.LibViewModel
import kotlinx.coroutines.launch
import viewmodel.refreshCameraAlbum

class AlbumFragment : BaseAlbumFragment() {

    val viewModel: LibViewModel by activityViewModels()
    lateinit var bannerAdLayout: FrameLayout
    /**
     * This must be set before initViews runs. The hosting activity sets it when it builds the
     * fragment.
     */
    var showBannerAd: Boolean = false

    override fun getAlbumLiveData() = viewModel.albumsLiveData

    override fun getLayoutId(): Int {
        return R.layout.fragment_album
    }

    override fun getAlbumType(): Int {
        return 9
    }

    override fun initViews(view: View) {
        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // No banner is requested when u_2.p yields null.
        if (showBannerAd) {
            u_2.p(view.context)?.let {
                val helper = AdsHelper.getInstance(it)
                helper.showBannerAd(view.context, bannerAdLayout)
            }
        }
    }

    override fun onSortChanged(sortManager: SortManager) {
        // Reload the albums in the view model's scope
        val albumViewModel = viewModel
        albumViewModel.viewModelScope.launch { albumViewModel.refreshCameraAlbum() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // bannerAdLayout is lateinit, so this throws if initViews never ran. The container is
        // emptied before the ad is destroyed.
        bannerAdLayout.removeAllViews()
        this@AlbumFragment.activity?.let { activity ->
            u_2.p(activity)?.let { application ->
                AdsHelper.getInstance(application).destroyBannerAd(bannerAdLayout)
            }
        }
    }

    companion object
}

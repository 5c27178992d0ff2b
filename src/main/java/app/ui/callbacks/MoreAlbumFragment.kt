/*
 * Shows the more-albums screen on top of BaseAlbumFragment. onCreate reads the album mode and
 * full-screen flag from the arguments, and initViews wires the selection top bar, the toolbar and
 * a portrait-only banner ad. The album list comes from the gallery view model's albumSummary.
 * Selection changes are mirrored on the top bar, a chosen sort reruns refreshOtherAlbumJob for the
 * current album mode, and onDestroy tears the banner down.
 */
package app.ui.callbacks

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import sort.SortManager
import app.gallery.listener.SelectCallback
import album.AlbumListState
import androidx.lifecycle.viewModelScope
import app.gallery.viewmodel.refreshOtherAlbumJob
import kotlinx.coroutines.launch
import app.ui.gallery.isLandscape
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.promotion.ads.helper.AdsHelper

open class MoreAlbumFragment : BaseAlbumFragment() {

    private var fullScreen = false
    private lateinit var bannerAdLayout: FrameLayout
    private lateinit var selectTopBar: SelectTopView
    private val albumModeKey = "key-album-mode"
    /**
     * Passed to refreshOtherAlbumJob when sorting; it keeps 5 only when the fragment has no
     * arguments.
     */
    private var albumMode = 5

    override fun initViews(view: View) {
        selectTopBar = view.findViewById(R.id.select_top_bar)
        selectTopBar.initView()
        selectTopBar.setSelectCallback(selectCallback)

        val toolbar = view.findViewById<Toolbar>(R.id.more_album_toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        toolbar.setTitle(R.string.cgallery_album_more_album)

        bannerAdLayout = view.findViewById(R.id.gallery_bannerAd)
        // The banner is requested only in portrait; in landscape its container stays empty.
        if (!view.context.isLandscape()) {
            (view.context.applicationContext as? Application)?.let { application ->
                AdsHelper.getInstance(application).let {
                    it.showBannerAd(view.context, bannerAdLayout)
                }
            }
        }
        view.setFitsSystemWindows(!fullScreen)
    }

    override fun getLayoutId(): Int = R.layout.fragment_more_album

    /**
     * Set during construction, so it exists before initViews hands it to the top bar.
     */
    private val selectCallback = object : SelectCallback {
        override fun selectAll() {
            this@MoreAlbumFragment.selectAll()
        }
        override fun exitSelectMode() {
            this@MoreAlbumFragment.exitSelectMode()
        }
        override fun clearSelection() {
            this@MoreAlbumFragment.clearSelection()
        }
    }

    override fun getAlbumLiveData(): LiveData<AlbumListState> {
        return galleryViewModel().albumSummary
    }

    override fun setTopBarVisible(visible: Boolean) {
        super.setTopBarVisible(visible)
        selectTopBar.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    override fun updateSelectionBar() {
        super.updateSelectionBar()
        selectTopBar.setSelectCount(selectedItems.size)
        // Counts must match exactly: 5 selected of totalCount 5 marks all selected, while 4 of 5
        // clears it.
        selectTopBar.setAllSelected(selectedItems.size == totalCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, so arguments without the mode give 0, not
            // 5.
            albumMode = it.getInt(albumModeKey)
            fullScreen = it.getBoolean("key-full-screen")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the ad container, then the ads helper destroys the banner bound to it.
        bannerAdLayout.removeAllViews()
        context?.let { appContext ->
            (appContext.applicationContext as? Application)?.let { application ->
                AdsHelper.getInstance(application).let {
                    it.destroyBannerAd(bannerAdLayout)
                }
            }
        }
    }

    override fun applySort(sortManager: SortManager) {
        val viewModel = galleryViewModel()
        // Runs in viewModelScope, so the refresh can continue after this fragment is gone, as long
        // as the view model lives.
        viewModel.viewModelScope.launch { viewModel.refreshOtherAlbumJob(albumMode, sortManager) }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

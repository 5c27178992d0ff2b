/*
 * Builds the same two-page pager as the file-manager home, here with a preview page and an album
 * page whose banner ad is turned off, and without restoring a saved page. It listens to the event
 * bus only between onStart and onStop. Select-mode events lock or unlock swiping and record the
 * lock, so pager-enable events cannot unlock the pager mid-selection. Tabs are linked through the
 * optional tabSetupCallback once the view is created.
 */
package com.fenvaro.photos.gallery.home

import adapters.ViewPagerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.home.TabSetupCallback
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.lib.gallery.R
import home.events.SelectModeEvent
import home.events.ViewPagerEnabledEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.fragment.PreviewFragment

class HomeTabFragment : Fragment() {

    companion object {}

    lateinit var viewPager: ViewPager2
    var tabSetupCallback: TabSetupCallback? = null
    lateinit var photosFragment: PreviewFragment
    lateinit var albumFragment: AlbumFragment
    /**
     * Set only by onSelectModeChangeEvent and read by onViewPagerEnabled.
     */
    private var isViewPagerLocked = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)
        viewPager = rootView.findViewById(R.id.pager)

        lateinit var adapter: ViewPagerAdapter

        photosFragment = PreviewFragment().apply { arguments = this@HomeTabFragment.arguments }
        albumFragment = AlbumFragment().apply {
            arguments = this@HomeTabFragment.arguments
            // The album page in this host is created with its banner ad disabled.
            showBannerAd = false
        }
        adapter = ViewPagerAdapter(
            childFragmentManager,
            lifecycle,
            listOf(
                photosFragment, albumFragment
            )
        )

        // One page kept on each side; with two pages, both stay created.
        viewPager.offscreenPageLimit = 1
        // 预加载 页数
        viewPager.adapter = adapter
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Subscription spans onStart to onStop, so events posted while the fragment is stopped are
        // not delivered here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectModeChangeEvent(event: SelectModeEvent) {
        viewPager.isUserInputEnabled = !event.inSelectMode
        // Example: SelectModeEvent(true) disables swiping and sets the lock; a later
        // ViewPagerEnabledEvent(true) is ignored until SelectModeEvent(false) clears the lock and
        // re-enables swiping.
        isViewPagerLocked = event.inSelectMode
    }

    // 选择模式下不响应 ViewPager 启用事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        if (!isViewPagerLocked) {
            viewPager.isUserInputEnabled = event.enabled
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tabs are linked after onCreateView, when viewPager already has its adapter.
        tabSetupCallback?.setupTabs()
    }
}

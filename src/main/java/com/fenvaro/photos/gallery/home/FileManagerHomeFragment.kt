/*
 * Hosts a two-page ViewPager2 with a photos page and an albums page, both given this fragment's
 * arguments, and opens on the page index stored in secure preferences. Once the view exists it
 * asks the hosting screen to link its tabs through the optional tabSetupCallback and subscribes to
 * the event bus, where select-mode and pager-enable events turn swiping on or off. It unsubscribes
 * when the view is destroyed, so the handlers only touch viewPager while that view is alive.
 */
package com.fenvaro.photos.gallery.home

import adapters.ViewPagerAdapter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.home.TabSetupCallback
import com.fenvaro.photos.lib.gallery.R
import home.events.SelectModeEvent
import home.events.ViewPagerEnabledEvent
import app.gallery.home.PagePreferenceListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.fragment.ShareFragment
import app.gallery.album.AlbumFragment
import app.security.SecurePreferences

class FileManagerHomeFragment : Fragment() {

    companion object {}

    /**
     * Set in onCreateView; the hosting activity reads it to attach its tab layout, so it must not
     * be read before the view is created.
     */
    lateinit var viewPager: ViewPager2
    var tabSetupCallback: TabSetupCallback? = null
    /**
     * The activity checks this page's select mode to route select-all, clear and back actions.
     */
    lateinit var photosFragment: ShareFragment
    lateinit var albumFragment: AlbumFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)
        viewPager = rootView.findViewById(R.id.pager)
        // Both pages receive this fragment's arguments, so the launch extras reach each page.
        photosFragment = ShareFragment().apply { arguments = this@FileManagerHomeFragment.arguments }
        albumFragment = AlbumFragment().apply { arguments = this@FileManagerHomeFragment.arguments }
        val adapter = ViewPagerAdapter(
            childFragmentManager,
            lifecycle,
            listOf(
                photosFragment, albumFragment
            )
        )

        // One page kept on each side; with only two pages, the page not shown stays created.
        viewPager.offscreenPageLimit = 1
        // 预加载 页数
        viewPager.adapter = adapter
        val securePreferences =
            SecurePreferences.FACTORY.getInstance(rootView.context)
        // Restores the last page index, defaulting to 0 (photos) when nothing was stored.
        viewPager.currentItem =
            securePreferences.defaultPrefs.getInt("key_prefs_simple_current_ui", 0)
        // Registered after currentItem is set, so restoring the page does not itself reach this
        // listener.
        viewPager.registerOnPageChangeCallback(PagePreferenceListener(securePreferences))
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, when viewPager has its adapter; with no callback set, no tabs
        // are linked.
        tabSetupCallback?.setupTabs()
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectModeChangeEvent(event: SelectModeEvent) {
        Log.e("HomeALbum", "   ${event.inSelectMode}")
        // Entering select mode disables swiping between pages; leaving it enables swiping again.
        viewPager.isUserInputEnabled = !event.inSelectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        // Applied unconditionally, so this event can enable swiping even while select mode is on.
        viewPager.isUserInputEnabled = event.enabled
    }
}

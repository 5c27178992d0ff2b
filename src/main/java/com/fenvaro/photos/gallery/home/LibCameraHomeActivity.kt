/*
 * Hosts the gallery home screen. It picks a light or dark theme from a shared ThemeManager before
 * inflating, places a HomeTabFragment in the container, and links that fragment's ViewPager to the
 * tab row through a callback. The toolbar, the select bar and the back key all act on the photos
 * fragment first and the album fragment second, whichever is in select mode. Select-mode and
 * selection-count changes arrive over EventBus, which the activity listens to only between onStart
 * and onStop. Re-entry and activity results go out to other subscribers as posted events.
 */
package com.fenvaro.photos.gallery.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import app.base.BaseActivity
import app.detail.DetailActivity
import app.gallery.callback.MediaFragmentCallback
import app.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.lib.gallery.R
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import promotion.ConnectivityChecker
import home.events.ActivityReenterEvent
import home.events.HomeActivityResultEvent
import home.events.SelectModeEvent
import home.events.SelectSizeChangeEvent
import promotion.AdsChecker
import promotion.AdsResultListener
import promotion.GiftItem
import java.lang.ref.WeakReference
import app.gallery.listener.SelectCallback
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.security.SecurePreferences
import app.gallery.home.CameraHomeTabListener
import app.gallery.home.CameraTabConfigurator
import app.ui.gallery.addFragmentWithDefaults
import app.ui.gallery.applySystemBarStyle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import simple.viewmodel.SyncDataCoroutine
import app.util.ThemeManager
import viewmodel.LibViewModel

@Suppress("unused")
class LibCameraHomeActivity : BaseActivity(), AdsResultListener, MediaFragmentCallback {

    companion object {
        /**
         * Launch extra read in onCreate: true makes the home layout stop fitting system windows,
         * while absent or false leaves it fitting them.
         */
        const val KEY_FULL_SCREEN = "key-full-screen"
    }

    private val libViewModel by viewModels<LibViewModel>()
    private var giftBadgeView: GiftBadgeActionView? = null
    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var selectTopView: SelectTopView
    private var bannerContainer: FrameLayout? = null
    /**
     * Assigned in onCreate; onBackPressed, the select callbacks and the event handlers dereference
     * it, so none of them may run before onCreate.
     */
    private lateinit var homeFragment: HomeTabFragment
    /**
     * Plain instance field, not saved in the state bundle, so a recreated activity schedules the
     * delayed sync again.
     */
    private var tabHintShown = false

    // 0: photos, 1: albums
    @JvmField
    val tabTitles = listOf(R.string.fenvaro_tab_photos, R.string.fenvaro_albums)
    /**
     * Mirrors the last SelectModeEvent; while false, selection-count events are ignored.
     */
    private var selectMode = false

    /**
     * Given to homeFragment in onCreate; it reads both homeFragment.viewPager and tabLayout, so it
     * only works once both exist. The centered wrap-content params go to CameraTabConfigurator.
     */
    private val tabSetupCallback = TabSetupCallback {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        TabLayoutMediator(
            tabLayout,
            homeFragment.viewPager,
            CameraTabConfigurator(params, this)
        ).attach()
    }

    override fun isPrivateEnabled(): Boolean {
        return false
    }

    override fun getActivityClass(): Class<out DetailActivity> = LibMediaDetailActivity::class.java

    /**
     * Stores the gift list and refreshes; an IllegalStateException from refresh is printed and
     * swallowed. The badge is shown only while connected, and the result is always true.
     */
    override fun onAdsResult(gifts: ArrayList<GiftItem>): Boolean {
        AdsChecker.setGiftList(gifts)
        try {
            AdsChecker.refresh(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (ConnectivityChecker.isConnected()) {
            giftBadgeView?.showBadge()
        }
        return true
    }

    /**
     * Re-entry is forwarded only for RESULT_OK with a non-null MediaItem under
     * "key-result-shared"; the source fragment id may be null. The class loader is set first so
     * the parcelable can be unmarshalled.
     */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fragmentId = data.getStringExtra("args-from-fragment")
            mediaItem?.let {
                EventBus.getDefault().post(ActivityReenterEvent(it, fragmentId))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    /**
     * Every result is re-posted whatever its request code, after super has done its own dispatch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        EventBus.getDefault().post(HomeActivityResultEvent(requestCode, resultCode, data))
    }

    /**
     * A non-empty fragment back stack, such as an added search fragment, is popped first.
     * Otherwise photos select mode is left, then album select mode, and only when neither was
     * active does the activity finish. Example: empty back stack with albums selecting leaves
     * select mode and stays open.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            var result = false
            homeFragment.apply {
                if (photosFragment.inSelectMode) {
                    // Exit photos select mode
                    photosFragment.exitSelectMode()
                    result = true
                } else if (albumFragment.isSelectMode) {
                    // Exit albums select mode
                    albumFragment.exitSelectMode()
                    result = true
                }
            }
            if (!result) {
                // close activity
                finish()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the shared theme manager or point it at this activity
        val current = ThemeManager.instance
        if (current == null) {
            val manager = ThemeManager()
            manager.preferences = SecurePreferences.getInstance(this)
            manager.themeMode = manager.preferences.defaultPrefs.getInt("key_theme", -1)
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            current.contextRef = WeakReference(this)
        }
        val isDarkTheme = ThemeManager.instance!!.isDarkTheme

        // setTheme has to precede super.onCreate and setContentView so the inflated views resolve
        // the chosen theme's attributes.
        setTheme(
            if (isDarkTheme) {
                R.style.CGallery_Lib_Camera_Home_Dark
            } else {
                R.style.CGallery_Lib_Camera_Home_Light
            }
        )

        super.onCreate(savedInstanceState)

        applySystemBarStyle(isDarkTheme)

        setContentView(R.layout.activity_home_native)
        // Adjust window params
        intent.extras?.let {
            // With no extras at all this block is skipped and the layout's own fitsSystemWindows
            // value stays.
            val unFullScreen = !it.getBoolean(
                KEY_FULL_SCREEN, false
            )
            findViewById<ConstraintLayout>(R.id.home_layout).fitsSystemWindows = unFullScreen
        }

        checkAndRequestPermissions()
        AdsChecker.requestGiftList(this, this)
        // Add Home fragment
        homeFragment = HomeTabFragment().also { fragment ->
            fragment.arguments = intent?.extras
            // commit queues the transaction, so setting tabSetupCallback just after still precedes
            // the fragment building its views; replace drops any fragment already in the
            // container.
            supportFragmentManager.commit {
                replace(R.id.container, fragment)
            }
            fragment.tabSetupCallback = tabSetupCallback
        }
        // Init toolbar and click listener
        toolbar = findViewById(R.id.home_toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Gift badge menu item
        toolbar.menu.findItem(R.id.action_gift_view)?.let { item ->
            if (!AdsChecker.isPremium(this)) {
                // Reached only for non-premium users; the item's action view must be a
                // GiftBadgeActionView.
                giftBadgeView = item.actionView as GiftBadgeActionView
                // Badge color comes from the theme's giftBadgeColor, with magenta when the
                // attribute is missing; the typed array is recycled right after the read.
                obtainStyledAttributes(
                    intArrayOf(R.attr.giftBadgeColor)
                ).apply {
                    val color = getColor(
                        0, Color.MAGENTA
                    )
                    recycle()
                    giftBadgeView?.setGiftColor(color)
                }
                // Visibility is decided once here from current connectivity; onAdsResult later
                // only shows the badge and does not change item visibility.
                item.isVisible = ConnectivityChecker.isConnected()
            } else {
                item.isVisible = false
            }
        }

        // Only the search item is handled: it opens the search over the home with the launch
        // extras.
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId != R.id.action_search) {
                return@setOnMenuItemClickListener false
            }
            addFragmentWithDefaults(
                SearchFragment.newInstance(intent?.extras),
                R.id.child_fragment_container,
                SearchFragment::class.simpleName
            )
            true
        }

        tabLayout = findViewById(R.id.home_tab)
        tabLayout.addOnTabSelectedListener(
            CameraHomeTabListener(this)
        )
        selectTopView = findViewById(R.id.select_top_bar)
        selectTopView.initView()
        // Every action goes to the photos fragment if it is selecting, else to the album fragment
        // if it is, else does nothing, matching the order in onBackPressed.
        selectTopView.setSelectCallback(
            object : SelectCallback {
                override fun exitSelectMode() {
                    homeFragment.apply {
                        if (photosFragment.inSelectMode) {
                            photosFragment.exitSelectMode()
                        } else if (albumFragment.isSelectMode) {
                            albumFragment.exitSelectMode()
                        }
                    }
                }

                override fun selectAll() {
                    homeFragment.apply {
                        if (photosFragment.inSelectMode) {
                            photosFragment.selectAll()
                        } else if (albumFragment.isSelectMode) {
                            albumFragment.selectAll()
                        }
                    }
                }

                override fun clearSelection() {
                    homeFragment.apply {
                        if (photosFragment.inSelectMode) {
                            photosFragment.clearSelection()
                        } else if (albumFragment.isSelectMode) {
                            albumFragment.clearSelection()
                        }
                    }
                }
            }
        )
        bannerContainer =
            findViewById<FrameLayout>(R.id.main_bannerAd).also {
                AdsHelper.getInstance(application).showBannerAd(application, it)
            }
        // After 3000 ms the sync runs in the view model's scope, so it is tied to the view model's
        // lifetime rather than to the tab view that posted it.
        if (!tabHintShown) {
            tabHintShown = true
            tabLayout.postDelayed({
                libViewModel.viewModelScope.launch { libViewModel.SyncDataCoroutine() }
            }, 3000)
        }
    }

    /**
     * The banner placed in onCreate is released after super.onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        bannerContainer?.let {
            AdsHelper.getInstance(application).destroyBannerAd(it)
        }
    }

    /**
     * INVISIBLE keeps the toolbar's layout space while the select bar shows, so the surrounding
     * views keep their positions. The fragment receives the same event afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.inSelectMode
        selectTopView.setVisibility(
            if (selectMode) View.VISIBLE else View.GONE
        )
        toolbar.setVisibility(
            if (event.inSelectMode) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        )
        homeFragment.onSelectModeChangeEvent(event)
    }

    /**
     * Example: size 3 with selectAll false shows a count of 3 and an unchecked select-all, but
     * only while selectMode is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        if (selectMode) {
            selectTopView.setSelectCount(event.size)
            selectTopView.setAllSelected(event.selectAll)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so events posted while the activity is stopped are not delivered
        // here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}

/*
 * Runs the library's gallery home screen: it picks a light or dark theme from a shared
 * ThemeManager before super.onCreate, places a FileManagerHomeFragment in the container (reusing a
 * restored one), and hands it the callback that links the tab layout to its pager. The toolbar
 * gets a back listener, an optional gift badge item and a search item that opens SearchFragment.
 * Between onStart and onStop it listens on the event bus for select-mode and selection-size
 * events, swapping the toolbar for a SelectTopView. The selection bar and the back key act on
 * whichever page is in select mode, photos first, and detail-screen results are forwarded as
 * events.
 */
package com.fenvaro.photos.gallery.home

import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseActivity
import app.detail.DetailActivity
import com.fenvaro.photos.gallery.home.TabSetupCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.lib.gallery.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import home.events.ActivityReenterEvent
import home.events.HomeActivityResultEvent
import home.events.SelectModeEvent
import home.events.SelectSizeChangeEvent
import app.gallery.home.FileManagerBackClickListener
import app.gallery.home.FileManagerTabConfigurator
import app.gallery.home.FileManagerTabListener
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import promotion.ConnectivityChecker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.security.SecurePreferences
import app.gallery.callback.MediaFragmentCallback
import promotion.AdsChecker
import promotion.AdsResultListener
import promotion.GiftItem
import app.gallery.listener.SelectCallback
import app.util.ThemeManager
import app.search.SearchFragment
import app.ui.gallery.addFragmentWithDefaults
import app.ui.gallery.applySystemBarStyle
import viewmodel.LibViewModel
import java.lang.ref.WeakReference

class LibFileManagerHomeActivity : BaseActivity(), AdsResultListener, MediaFragmentCallback {

    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    /**
     * Set before the delayed tab hint is posted, so one activity instance shows it at most once.
     */
    private var hasShownTabHint: Boolean = false
    private lateinit var selectTopView: SelectTopView
    /**
     * Mirrors the last SelectModeEvent and gates selection-count updates.
     */
    private var inSelectMode: Boolean = false
    /**
     * Stays null when the toolbar menu has no gift action item; refreshed after ad results when
     * connected.
     */
    private var giftBadgeView: GiftBadgeActionView? = null

    @Suppress("DEPRECATION")
    private lateinit var fileManagerHomeFragment: FileManagerHomeFragment

    private val libViewModel: LibViewModel by viewModels()
    /**
     * Order matches the pager pages: photos first, albums second.
     */
    @JvmField
    val tabTitles = listOf(
        R.string.fenvaro_tab_photos,
        R.string.fenvaro_albums
    )

    /**
     * The fragment calls this from onViewCreated, when its viewPager exists; the mediator ties
     * each tab to a pager page, and the configurator gets centered wrap-content layout params for
     * the tabs.
     */
    private val tabSetupCallback: TabSetupCallback = object : TabSetupCallback {
        override fun setupTabs() {
            TabLayoutMediator(
                tabLayout,
                fileManagerHomeFragment.viewPager,
                FileManagerTabConfigurator(
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { gravity = Gravity.CENTER },
                    this@LibFileManagerHomeActivity
                )
            ).attach()
        }
    }

    private val selectCallback: SelectCallback = object : SelectCallback {
        // The photos page takes priority: the album page is consulted only when photos is not in
        // select mode, and when neither is, nothing happens.
        override fun selectAll() {
            with(fileManagerHomeFragment) {
                if (photosFragment.inSelectMode) {
                    photosFragment.selectAll()
                } else {
                    val albumFragment = albumFragment
                    if (albumFragment.isSelectMode) {
                        albumFragment.selectAll()
                    }
                }
            }
        }

        // Same routing as selectAll: photos page first, then the album page.
        override fun exitSelectMode() {
            with(fileManagerHomeFragment) {
                if (photosFragment.inSelectMode) {
                    photosFragment.exitSelectMode()
                } else {
                    val albumFragment = albumFragment
                    if (albumFragment.isSelectMode) {
                        albumFragment.exitSelectMode()
                    }
                }
            }
        }

        // Same routing as selectAll; does nothing when neither page is in select mode.
        override fun clearSelection() {
            with(fileManagerHomeFragment) {
                if (photosFragment.inSelectMode) {
                    photosFragment.clearSelection()
                } else {
                    val albumFragment = albumFragment
                    if (albumFragment.isSelectMode) {
                        albumFragment.clearSelection()
                    }
                }
            }
        }
    }

    override fun isPrivateEnabled(): Boolean = false

    override fun getActivityClass(): Class<out DetailActivity> = LibMediaDetailActivity::class.java

    /**
     * Stores the gift list, then refreshes; an IllegalStateException from refresh is printed and
     * swallowed so the badge update still runs. The badge refreshes only when connected, and the
     * result is always true.
     */
    override fun onAdsResult(mediaList: ArrayList<GiftItem>): Boolean {
        AdsChecker.setGiftList(mediaList)
        try {
            AdsChecker.refresh(this)
        } catch (release: IllegalStateException) {
            release.printStackTrace()
        }
        if (ConnectivityChecker.isConnected()) {
            giftBadgeView?.refresh()
        }
        return true
    }

    @Suppress("DEPRECATION")
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        // Only OK results with data are handled; the extras class loader is set so the MediaItem
        // parcelable can be read, and the event is posted only when the shared item is present,
        // with argsFrom possibly null.
        if (resultCode == RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val sharedItem = data.getParcelableExtra<MediaItem>("key-result-shared")
            val argsFrom = data.getStringExtra("args-from-fragment")
            sharedItem?.let {
                EventBus.getDefault().post(ActivityReenterEvent(it, argsFrom))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, goes to subscribers after super has handled it.
        EventBus.getDefault().post(HomeActivityResultEvent(requestCode, resultCode, data))
    }

    override fun onBackPressed() {
        // Fragments on the back stack are popped first; otherwise back exits select mode on
        // photos, else on albums, and finishes the activity only when neither page is selecting.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            with(fileManagerHomeFragment) {
                // Stays true when a select mode was exited, so that back press does not also close
                // the screen.
                var handle = true
                if (photosFragment.inSelectMode) {
                    photosFragment.exitSelectMode()
                } else {
                val albumFragment = albumFragment
                if (albumFragment.isSelectMode) {
                    albumFragment.exitSelectMode()
                } else {
                    handle = false
                }
            }
                if (!handle) finish()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate 之前设置主题
        val themeManager = ThemeManager.instance
        // The first launch creates the shared manager with the theme mode from "key_theme" (-1
        // when unset); later launches only re-point it at this activity. The weak reference does
        // not keep this activity from being collected.
        if (themeManager == null) {
            val newManager = ThemeManager()
            val preferences = SecurePreferences.FACTORY.getInstance(this)
            newManager.preferences = preferences
            newManager.themeMode = preferences.defaultPrefs.getInt("key_theme", -1)
            newManager.contextRef = WeakReference(this)
            ThemeManager.instance = newManager
        } else {
            themeManager.contextRef = WeakReference(this)
        }
        val isDarkTheme = ThemeManager.instance!!.isDarkTheme
        // The theme has to be in place before super.onCreate and setContentView, since the window
        // and inflated views read their styling from it.
        setTheme(
            if (isDarkTheme) {
                R.style.CGallery_Lib_FileManager_Home_Dark
            } else {
                R.style.CGallery_Lib_FileManager_Home_Light
            }
        )
        super.onCreate(savedInstanceState)
        applySystemBarStyle(isDarkTheme)

        setContentView(R.layout.activity_home_native)
        val params = intent.extras
        // Without extras the layout keeps its own fitsSystemWindows; with extras,
        // "key-full-screen" true turns it off and a missing key counts as false.
        if (params != null) {
            val fullScreen = params.getBoolean("key-full-screen", false)
            val homeLayout = findViewById<ConstraintLayout>(R.id.home_layout)
            homeLayout.fitsSystemWindows = !fullScreen
        }
        checkAndRequestPermissions()
        // This activity is the listener, so the fetched gift list arrives in onAdsResult.
        AdsChecker.requestGiftList(this, this)
        val content = intent?.extras
        // The same extras reach both pager pages through this fragment.
        // On recreation the fragment manager has already restored the home fragment.
        val restored = supportFragmentManager.findFragmentById(R.id.container) as? FileManagerHomeFragment
        fileManagerHomeFragment = restored ?: FileManagerHomeFragment().apply { arguments = content }
        // Adding only when nothing was restored keeps a second home fragment from being stacked in
        // the container after recreation.
        if (restored == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.container,
                fileManagerHomeFragment,
                null
            ).commit()
        }
        // Set on both paths because the callback is not part of the restored fragment state. For a
        // new fragment, commit() only schedules the add, so its onViewCreated comes after this
        // line.
        fileManagerHomeFragment.tabSetupCallback = tabSetupCallback

        toolbar = findViewById(R.id.home_toolbar)
        toolbar.setNavigationOnClickListener(FileManagerBackClickListener(this))
        // When the item exists, the badge color comes from the theme attribute giftBadgeColor,
        // with magenta as fallback; the typed array is recycled once read, and the item shows only
        // if connected at creation.
        toolbar.menu.findItem(R.id.action_gift_view)?.let { item ->
            val giftView = item.actionView as GiftBadgeActionView
            giftBadgeView = giftView
            val typedArray: TypedArray = obtainStyledAttributes(intArrayOf(R.attr.giftBadgeColor))
            val colorGift = typedArray.getColor(0, Color.MAGENTA)
            typedArray.recycle()
            giftView.setGiftColor(colorGift)
            item.isVisible = ConnectivityChecker.isConnected()
        }
        // Only the search item is consumed: it opens the search over the home with the launch
        // extras.
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId != R.id.action_search) {
                return@setOnMenuItemClickListener false
            }
            // Search opens in the child container with the launch extras, and returning true marks
            // the click as consumed.
            addFragmentWithDefaults(
                SearchFragment.newInstance(intent?.extras),
                R.id.child_fragment_container,
                SearchFragment::class.simpleName
            )
            true
        }
        tabLayout = findViewById(R.id.home_tab)
        tabLayout.addOnTabSelectedListener(FileManagerTabListener(this))

        selectTopView = findViewById(R.id.select_top_bar)
        selectTopView.initView()
        // Selection-bar actions go to selectCallback, which picks the page in select mode.
        selectTopView.setSelectCallback(selectCallback)

        // The hint overlay appears 3000 ms after creation.
        if (!hasShownTabHint) {
            hasShownTabHint = true
            tabLayout.postDelayed({
                // Read when the delayed action runs, not during onCreate, when the tab layout has
                // not been measured yet.
                val tabLayoutLocation = IntArray(2)
                tabLayout.getLocationOnScreen(tabLayoutLocation)
                val tabY = tabLayoutLocation[1]
                val rootLayout = findViewById<FrameLayout>(R.id.home_root_layout)
                val width = AppUtil.getScreenWidth(this@LibFileManagerHomeActivity)
                val height = AppUtil.getScreenHeight(this@LibFileManagerHomeActivity)
                // Full screen width and height, so the overlay covers the whole root layout and
                // takes taps.
                val params = ViewGroup.LayoutParams(width, height)
                val hintTabHint = HintTabHint(this@LibFileManagerHomeActivity)
                rootLayout.addView(hintTabHint, params)
                hintTabHint.alpha = 0f
                hintTabHint.animate().alpha(1f).setDuration(300).start()
                // With getDensity returning d, the rect spans left d, top tabY + tab height + 8d,
                // right 320d and height 80d; for example d = 2 and a tab bottom at 200 give (2,
                // 216, 640, 376).
                val padding = EXT_HELPER.getDensity(this@LibFileManagerHomeActivity) * 8
                val left = EXT_HELPER.getDensity(this@LibFileManagerHomeActivity)
                val top = tabY + tabLayout.height + padding
                val right = EXT_HELPER.getDensity(this@LibFileManagerHomeActivity) * 320
                val height2 = EXT_HELPER.getDensity(this@LibFileManagerHomeActivity) * 80
                val targetRect = RectF(
                    left, top.toFloat(),
                    right.toFloat(), top + height2.toFloat()
                )
                hintTabHint.setTargetRect(targetRect)
                // A tap fades the overlay out over 200 ms and removes it from the root only after
                // the fade ends.
                hintTabHint.setOnClickListener {
                    hintTabHint.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction {
                            rootLayout.removeView(hintTabHint)
                        }
                        .start()
                }
            }, 3000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectModeChangeEvent(event: SelectModeEvent) {
        inSelectMode = event.inSelectMode
        // The select bar uses GONE, while the toolbar uses INVISIBLE and so keeps its space in the
        // layout.
        selectTopView.visibility = if (inSelectMode) View.VISIBLE else View.GONE
        toolbar.visibility = if (event.inSelectMode) View.INVISIBLE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Counts arriving outside select mode are dropped, including a size event posted before
        // SelectModeEvent(true).
        if (inSelectMode) {
            selectTopView.setSelectCount(event.size)
            selectTopView.setAllSelected(event.selectAll)
        }
    }

    public override fun onStart() {
        super.onStart()
        // Registered from onStart to onStop, so selection events reach this screen only while it
        // is started.
        EventBus.getDefault().register(this)
    }

    public override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val defaultIndex: Int = 0
    }
}

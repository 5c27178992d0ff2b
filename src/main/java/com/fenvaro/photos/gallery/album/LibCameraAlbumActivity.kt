/*
 * Hosts the album fragment under a toolbar with search and a gift item, plus a select top bar for
 * selection mode. onCreate sets the theme from the shared ThemeManager before super.onCreate, then
 * builds the toolbar and adds or reuses the AlbumFragment. Selection state comes in as EventBus
 * events, which are received only between onStart and onStop. These events update selectMode, and
 * onBackPressed reads selectMode to leave selection before closing the screen. The top bar's
 * buttons reach the fragment through selectCallback.
 */
package com.fenvaro.photos.gallery.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseActivity
import app.detail.DetailActivity
import app.gallery.callback.MediaFragmentCallback
import app.gallery.listener.SelectCallback
import app.search.SearchFragment
import app.ui.gallery.addFragmentWithDefaults
import app.ui.gallery.applySystemBarStyle
import app.util.ThemeManager
import app.security.SecurePreferences
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.lib.gallery.R
import home.events.ActivityReenterEvent
import home.events.SelectModeEvent
import home.events.SelectSizeChangeEvent
import promotion.AdsChecker
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promotion.ConnectivityChecker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class LibCameraAlbumActivity : BaseActivity(), MediaFragmentCallback {

    lateinit var toolbar: Toolbar
    lateinit var selectTopView: SelectTopView
    lateinit var albumFragment: AlbumFragment

    var selectMode: Boolean = false

    /**
     * Forwards the select top bar's actions to albumFragment, which onCreate assigns before any of
     * these buttons can be tapped.
     */
    val selectCallback = object : SelectCallback {
        override fun selectAll() {
            albumFragment.selectAll()
        }

        override fun exitSelectMode() {
            albumFragment.exitSelectMode()
        }

        override fun clearSelection() {
            albumFragment.clearSelection()
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        // Only an OK result that carries data is handled, and super runs in every case.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Sets the class loader so the MediaItem parcelable can be read from the extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem: MediaItem? =
                data.getParcelableExtra("key-result-shared")
            val previousFragment = data.getStringExtra("args-from-fragment")
            // If no media item is returned, no reenter event is posted.
            mediaItem?.run {
                EventBus.getDefault().post(ActivityReenterEvent(mediaItem, previousFragment))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun isPrivateEnabled(): Boolean = false

    /**
     * With no back stack entry, back leaves selection mode first instead of running the default
     * handling.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (selectMode) {
                albumFragment.exitSelectMode()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the shared theme manager on first use, otherwise rebind it to this activity
        val themeManager = ThemeManager.instance
        if (themeManager == null) {
            val manager = ThemeManager()
            val preferenceHelper = SecurePreferences.getInstance(this)
            manager.preferences = preferenceHelper
            manager.themeMode = preferenceHelper.defaultPrefs.getInt("key_theme", -1)
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            themeManager.contextRef = WeakReference(this)
        }
        // The theme is applied before super.onCreate so that the views inflated afterwards use it.
        val isDark = ThemeManager.instance!!.isDarkTheme
        setTheme(
            if (isDark) R.style.CGallery_Lib_Album_Dark else R.style.CGallery_Lib_Album_Light
        )
        super.onCreate(savedInstanceState)
        applySystemBarStyle(isDark)
        setContentView(R.layout.activity_lib_album)
        checkAndRequestPermissions()
        intent.extras?.let {
            // With key-full-screen true, fitsSystemWindows becomes false and the content draws
            // under the system bars. Without extras, the layout keeps its XML setting.
            val fullScreen = it.getBoolean("key-full-screen", false)
            val albumLayout: ConstraintLayout = findViewById(R.id.album_layout)
            albumLayout.fitsSystemWindows = !fullScreen
        }
        toolbar = findViewById(R.id.album_toolbar)
        // Only the search item is handled: it opens the search over the albums with the launch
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
        // Navigation goes through onBackPressed, so it first leaves selection mode in the same
        // way.
        toolbar.setNavigationOnClickListener { onBackPressed() }

        toolbar.menu.findItem(R.id.action_gift_view)?.let { item ->
            val view = item.actionView as GiftSwitchView
            // While ads are not removed, the gift view is bound and follows this lifecycle, and it
            // is shown only when connected. The check runs once here, so a later change in
            // connectivity does not update it.
            if (!AdsChecker.isAdsRemoved(this)) {
                AdsChecker.bindGiftView(this, view)
                lifecycle.addObserver(view)
                item.isVisible = ConnectivityChecker.isConnected()
            } else {
                view.clearAnimation()
                view.visibility = View.GONE
                item.isVisible = false
            }
        }

        selectTopView = findViewById(R.id.select_top_bar)
        selectTopView.initView()
        selectTopView.setSelectCallback(selectCallback)
        val args = intent?.extras
        // After recreation the fragment manager has already restored the fragment. showBannerAd is
        // a plain field, so it is set again here, and the early return avoids adding a second
        // fragment.
        val restored = supportFragmentManager.findFragmentById(R.id.album_container) as? AlbumFragment
        if (restored != null) {
            albumFragment = restored.apply { showBannerAd = true }
            return
        }
        albumFragment = AlbumFragment().apply {
            // The launch extras become the fragment's arguments.
            arguments = args
            showBannerAd = true
        }
        addFragmentWithDefaults(
            albumFragment,
            R.id.album_container,
            AlbumFragment::class.simpleName
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        // Stored so that onBackPressed and size updates can check it.
        selectMode = event.inSelectMode
        selectTopView.visibility = if (selectMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // INVISIBLE rather than GONE, so the toolbar keeps its layout space while the top bar is
        // shown.
        toolbar.visibility = if (event.inSelectMode) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeChangeEvent) {
        // Size changes that arrive outside selection mode are ignored, so the top bar keeps its
        // last count.
        if (selectMode) {
            selectTopView.setSelectCount(event.size)
            selectTopView.setAllSelected(event.selectAll)
        }
    }

    override fun getActivityClass(): Class<out DetailActivity> {
        return LibMediaDetailActivity::class.java
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so events posted while the activity is stopped do not
        // reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}

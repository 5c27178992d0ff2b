/*
 * Hosts the media selection screen. It picks a light or dark theme from the launch extras or the
 * stored theme. It then builds SelectFragment's arguments from a copy of the extras. A system
 * ACTION_PICK launch is turned into a media type, a select count and a finish-after-pick flag.
 * Back press reports a cancelled result, and a shared element return is forwarded through EventBus
 * as an ActivityReenterEvent.
 */
package com.fenvaro.photos.gallery.simple.ui.select

import app.base.BaseActivity
import app.security.SecurePreferences
import app.gallery.proxy.CGalleryCallbackProxy
import app.ui.gallery.addFragment
import app.ui.gallery.applySystemBarStyle
import app.util.ThemeManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import gallery.select.SelectFragment
import home.events.ActivityReenterEvent
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class CGallerySelectActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val bundle = intent.extras
        // When extras exist they decide even without the key, since getBoolean then gives false;
        // only with no extras does the stored theme apply.
        val isDark = bundle?.getBoolean("args-dark-theme")
            ?: ThemeManager.getInstance(this).isDarkTheme()
        ThemeManager.getInstance(this)
            .apply { if (isDark) themeMode = 1 }
        // The theme is set before super.onCreate so the window and inflated views use it.
        setTheme(if (isDark) R.style.CGallery_Select_Dark else R.style.CGallery_Select_Light)
        applySystemBarStyle(isDark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        applyOrientation(SecurePreferences.getInstance(this)
            .getScreenFlip())
        val action = intent.action
        bundle?.getBundle("args-select-bundle")
        // A copy, so the pick settings below are not written into the launching intent's extras.
        val b = if (intent.extras != null) Bundle(intent.extras!!) else Bundle()
        if (action != null && intent.action?.let {
                TextUtils.equals(Intent.ACTION_PICK, it)
            } == true) {
            val type = when (intent.type) {
                "image/*" -> 2
                "video/*" -> 4
                else -> 1
            }
            b.putInt("args-media-type", type)
            val filterOutGif = b.getBoolean("args-filter-out-gif")
            b.putBoolean("args-filter-out-gif", filterOutGif)
            b.putBoolean("args-finish-activity", true)
            // Multi-pick allows up to 10 items; a plain pick allows exactly 1.
            if (intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                b.putInt("args-max-select-count", 10)
            } else {
                b.putInt("args-max-select-count", 1)
            }
        }
        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            val selectFragment = SelectFragment().apply {
                arguments = b
            }
            addFragment(
                selectFragment, R.id.select_container, SelectFragment::class.java.simpleName,
                false, false
            )
        }
        checkAndRequestPermissions()
    }

    override fun refreshGalleryData() {
        super.refreshGalleryData()
        val callbackProxy = CGalleryCallbackProxy.getGenerated()
        if (callbackProxy != null) {
            callbackProxy.cGalleryCallback
            WeakReference(this)
        }
    }

    override fun onBackPressed() {
        // The cancelled result is set before super finishes the activity, so the caller receives
        // it.
        setResult(RESULT_CANCELED, Intent())
        super.onBackPressed()
        val callbackProxy = CGalleryCallbackProxy.getGenerated()
        if (callbackProxy != null) {
            callbackProxy.cGalleryCallback
            WeakReference(this)
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // Sets the app's class loader so the MediaItem parcelable can be unmarshalled from the
            // extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem = data.getParcelableExtra<MediaItem>("key-result-shared")
            val originFragment = data.getStringExtra("args-from-fragment")
            if (mediaItem != null) {
                EventBus.getDefault().post(ActivityReenterEvent(mediaItem, originFragment))
            }
        }
        super.onActivityReenter(resultCode, data)
    }
}

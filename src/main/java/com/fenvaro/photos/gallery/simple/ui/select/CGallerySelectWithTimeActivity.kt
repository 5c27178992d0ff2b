/*
 * Hosts SelectWithTimeFragment. A dark-theme extra can switch the stored theme mode to dark, and
 * the resulting theme is applied before the view is built. The launch extras, or an empty bundle,
 * become the fragment's arguments. Shared element returns are forwarded through EventBus as in the
 * plain select screen.
 */
package com.fenvaro.photos.gallery.simple.ui.select

import app.base.BaseActivity
import app.ui.gallery.addFragment
import app.ui.gallery.applySystemBarStyle
import app.util.ThemeManager
import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import gallery.select.SelectWithTimeFragment
import home.events.ActivityReenterEvent
import org.greenrobot.eventbus.EventBus

class CGallerySelectWithTimeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // An empty bundle stands in when there are no extras, so the fragment always gets non-null
        // arguments.
        val bundle = intent.extras ?: Bundle()
        val themeWrapper = ThemeManager.getInstance(this)
        // A true flag forces dark mode; a false or missing flag leaves the stored mode as it is.
        if (bundle.getBoolean("args-dark-theme"))
            themeWrapper.apply { themeMode = 1 }

        // Read after the possible change above, so a true dark flag always yields the dark style.
        val isDarkTheme = ThemeManager.getInstance(this).isDarkTheme()
        setTheme(if (isDarkTheme) R.style.CGallery_Select_With_Time_Dark else R.style.CGallery_Select_With_Time_Light)
        applySystemBarStyle(isDarkTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        val selectWithTimeFragment = SelectWithTimeFragment().apply {
            arguments = bundle
        }
        addFragment(
            selectWithTimeFragment,
            R.id.select_container,
            SelectWithTimeFragment::class.java.simpleName,
            false,
            false
        )
        checkAndRequestPermissions()
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        // An event is posted only for RESULT_OK with a readable MediaItem; otherwise only the
        // default handling runs.
        if (resultCode == RESULT_OK && data != null) {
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

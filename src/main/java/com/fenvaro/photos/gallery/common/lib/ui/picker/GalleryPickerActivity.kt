/*
 * Hosts the album picker and shares its reenter results. In onCreate it sets up or reuses the
 * shared ThemeManager and picks the dark or light picker theme from it before the activity is
 * created. It then lays out the container and adds an AlbumPickerFragment that gets the intent
 * extras, but only on a fresh start. When a launched screen returns through onActivityReenter with
 * RESULT_OK, the returned MediaItem and source fragment id are posted on the EventBus.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.base.BaseActivity
import app.security.SecurePreferences
import app.ui.gallery.addFragmentWithDefaults
import app.ui.gallery.applySystemBarStyle
import app.util.ThemeManager
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import home.events.ActivityReenterEvent
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class GalleryPickerActivity : BaseActivity() {

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // Setting the class loader lets the MediaItem Parcelable extra be unmarshalled.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val sharedMediaItem: MediaItem? = data.getParcelableExtra("key-result-shared")
            val backId = data.getStringExtra("args-from-fragment")
            // Nothing is posted without a shared item; backId may still be null.
            sharedMediaItem?.let {
                EventBus.getDefault().post(ActivityReenterEvent(it, backId))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the shared theme manager on first use, otherwise point it at this activity.
        val current = ThemeManager.instance
        if (current == null) {
            val manager = ThemeManager()
            val preferences = SecurePreferences.getInstance(this)
            manager.preferences = preferences
            // When no theme has been stored, the mode defaults to -1.
            manager.themeMode = preferences.defaultPrefs.getInt("key_theme", -1)
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            current.contextRef = WeakReference(this)
        }
        val tm = ThemeManager.instance!!
        val isDark = tm.isDarkTheme()
        // The theme is set before super.onCreate and setContentView, so inflated views use it.
        setTheme(if (isDark) R.style.CGallery_Picker_Dark else R.style.CGallery_Picker_Light)
        super.onCreate(savedInstanceState)
        applySystemBarStyle(isDark)
        setContentView(R.layout.activity_picker)

        intent.extras?.let { extras ->
            val fullScreen = extras.getBoolean("key-full-screen", false)
            // A full-screen request makes the container ignore system window insets; with no
            // extras, the layout's own setting stays.
            findViewById<FrameLayout>(R.id.picker_container).fitsSystemWindows = !fullScreen
        }

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            val fragment = AlbumPickerFragment().apply { arguments = intent?.extras }
            addFragmentWithDefaults(
                fragment,
                R.id.picker_container,
                AlbumPickerFragment::class.java.simpleName,
            )
        }

        applyOrientation(SecurePreferences.getInstance(this).getScreenFlip())
    }
}

/*
 * Shows one album's children by hosting a CutoutAlbumChildrenFragment built from the launching
 * intent's extras, after picking a night or light theme from the shared ThemeManager. Results come
 * back two ways: a shared-element return posts an ActivityReenterEvent on the default EventBus,
 * and ordinary activity results are passed on to the fragment.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import home.events.ActivityReenterEvent
import app.security.SecurePreferences
import app.util.ThemeManager
import app.ui.gallery.applySystemBarStyle
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class CutoutAlbumChildrenActivity : BaseActivity() {

    private lateinit var childrenFragment: CutoutAlbumChildrenFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animations turns off the opening transition.
        overridePendingTransition(0, 0)

        // Create the shared theme manager on first use, otherwise bind it to this activity
        val current = ThemeManager.instance
        if (current == null) {
            val manager = ThemeManager()
            val appPreferences = SecurePreferences.getInstance(this)
            manager.preferences = appPreferences
            manager.themeMode = appPreferences.defaultPrefs.getInt("key_theme", -1)
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            current.contextRef = WeakReference(this)
        }
        // The instance was set just above, so the non-null assertion holds; the theme is set
        // before setContentView inflates the layout.
        val isDarkTheme = ThemeManager.instance!!.isDarkTheme()

        setTheme(if (isDarkTheme) R.style.CGallery_Cutout_Children_Night
        else R.style.CGallery_Cutout_Children_Light)

        setContentView(R.layout.activity_album_children)

        applySystemBarStyle(isDarkTheme)

        intent.extras?.let {
            // Without extras no fragment is created and childrenFragment stays unassigned.
            childrenFragment = CutoutAlbumChildrenFragment().apply {
                arguments = it
            }
            supportFragmentManager.beginTransaction().apply {
                replace(
                    R.id.fragment_container,
                    childrenFragment,
                    null
                )
            }.commit()
        }

    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The class loader is set so the MediaItem parcelable in the extras can be read back.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromFragment = data.getStringExtra("args-from-fragment")
            // Only a non-null item is posted; the source fragment name may be null.
            if (item != null) {
                EventBus.getDefault().post(ActivityReenterEvent(item, fromFragment))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Needs childrenFragment to have been assigned in onCreate, which only happens when the
        // intent carried extras.
        childrenFragment.onActivityResult(requestCode, resultCode, data)
    }


}

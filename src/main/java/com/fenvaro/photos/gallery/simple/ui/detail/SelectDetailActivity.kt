/*
 * Hosts the media selection preview screen. It applies a dark or light select-detail theme and
 * adds the detail fragment only on a fresh start. It also keeps the screen orientation fixed to a
 * stored flip value across recreation.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.os.Bundle
import androidx.core.content.edit
import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import app.security.SecurePreferences
import app.ui.gallery.applySystemBarStyle
import com.fenvaro.photos.gallery.simple.R

class SelectDetailActivity : DetailActivity() {

    override val isDarkTheme = true
    override fun applyTheme(dark: Boolean) {
        setTheme(if (dark) R.style.CGallery_Select_Detail_Dark else R.style.CGallery_Select_Detail_Light)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the system restores the fragment that was added earlier, so it is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showDetailFragment()
        }
        applySystemBarStyle(true)

        // A fresh start reads the current flip from SecurePreferences and stores it under
        // key-detail-screen-flip. A recreation reads that value back, or -1 if it is absent, so
        // orientation does not change on rotation.
        val lastScreenFlip = if (savedInstanceState == null) {
            SecurePreferences.getInstance(this).getScreenFlip().also {
                SecurePreferences.getInstance(this).defaultPrefs.edit(commit = false) {
                    putInt("key-detail-screen-flip", it)
                }
            }
        } else {
            SecurePreferences.getInstance(this).defaultPrefs
                .getInt("key-detail-screen-flip", -1)
        }
        applyOrientation(lastScreenFlip)

    }
    override fun createDetailFragment(extras: Bundle?): DetailBaseFragment {
        // Falls back to 9 when extras are null or lack the key.
        return SelectDetailFragment.newInstance(
            extras?.getInt("args-max-select-count", 9) ?: 9
        )
    }

}

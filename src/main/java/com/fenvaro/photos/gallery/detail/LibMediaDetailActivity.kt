/*
 * Hosts MediaDetailFragment, giving it the bundle the base class passes in rather than the intent
 * extras. It adds the fragment only on a fresh start, so a recreated activity keeps the fragment
 * that the fragment manager restored.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import com.fenvaro.photos.lib.gallery.R
import app.detail.DetailActivity
import app.detail.DetailBaseFragment

class LibMediaDetailActivity: DetailActivity() {
    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) R.style.CGallery_Lib_Media_Detail_Dark else R.style.CGallery_Lib_Media_Detail_Light)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showDetailFragment()
        }
    }

    override fun createDetailFragment(bundle: Bundle?): DetailBaseFragment {
        return MediaDetailFragment().apply {
            arguments = bundle
        }
    }
}

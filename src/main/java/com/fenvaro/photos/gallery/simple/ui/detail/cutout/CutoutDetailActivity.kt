/*
 * Detail screen for cutout images. It applies a dark or light theme and adds the detail fragment
 * only on a fresh start, since a restored state brings back the existing one. It builds that
 * fragment with the private source type and forwards activity results to it, so the fragment's
 * delete and rename requests can finish.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.simple.R
import app.detail.DetailActivity
import app.detail.DetailBaseFragment

class CutoutDetailActivity : DetailActivity() {
    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) R.style.CGallery_Cutout_Detail_Dark else R.style.CGallery_Cutout_Detail_Light)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        detailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showDetailFragment()
        }
    }

    override fun createDetailFragment(extras: Bundle?): DetailBaseFragment {
        return CutoutDetailFragment.newInstance(extras, CutoutDetailFragment.FILE_SOURCE_TYPE_PRIVATE)
    }
}

/*
 * Hosts the gallery's detail screen on top of DetailActivity. It picks a dark or light theme,
 * builds a GalleryDetailFragment that carries the given arguments, and on a fresh start applies
 * the stored screen-flip orientation before showing that fragment. It also reads and writes the
 * private password through SecurePreferences. After a successful result that carries a URI, it
 * asks DetailViewModel for the matching media item.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.core.content.edit

import com.fenvaro.photos.gallery.common.lib.R

import app.gallery.viewmodel.DetailViewModel

import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import app.security.SecurePreferences

class GalleryDetailActivity : DetailActivity() {
    private val detailViewModel: DetailViewModel by viewModels<DetailViewModel>()

    override fun applyTheme(darkTheme: Boolean) {
        setTheme(
            if (darkTheme) R.style.CGallery_Detail_Dark
            else R.style.CGallery_Detail_Light
        )
    }

    override fun createDetailFragment(args: Bundle?): DetailBaseFragment {
        return GalleryDetailFragment().apply { arguments = args }
    }

    /**
     * A null password leaves whatever is stored untouched. A non-null one is written straight into
     * securePrefs under a fixed key.
     */
    fun savePrivatePassword(password: String?) {
        password?.let {
            SecurePreferences.getInstance(this).apply {
                securePrefs.edit {
                    putString("key_prefs_private_password", password)
                }
            }
        }
    }

    fun getPrivatePassword(): String? {
        return SecurePreferences.getInstance(this).getPrivatePassword()
    }

    fun isPlaying(): Boolean {
        return super.isDarkTheme
    }

    override val isDarkTheme: Boolean
        get() = super.isDarkTheme

    fun release() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            data?.data?.let { uri ->
                detailViewModel.getMediaItemByUri(uri)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is skipped when restoring from saved state, so orientation and the detail fragment
        // are set up only on a fresh start and not on every recreation.
        if (savedInstanceState == null) {
            applyOrientation(SecurePreferences.getInstance(this).getScreenFlip())
            showDetailFragment()
        }
    }
}

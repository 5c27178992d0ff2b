/*
 * Hosts FileManagerDetailFragment and loads the listing for the intent's data URI through
 * SimpleDetailViewModel, with no album path. Every result refreshes both the shared favorites and
 * the shared count LiveData, and only the first result also shows the detail fragment. A
 * MemoryUpdatedEvent is received on the main thread while the activity is registered, between
 * onCreate and onDestroy, and it re-queries from the current item's queryUri.
 */
package com.fenvaro.photos.gallery.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import com.fenvaro.photos.lib.gallery.R
import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import home.events.MemoryUpdatedEvent
import gallery.repository.GalleryLiveDataHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import simple.viewmodel.SimpleDetailViewModel

class LibFileManagerDetailActivity: DetailActivity() {
    private val detailViewModel: SimpleDetailViewModel by viewModels()
    private var mediaUri: Uri? = null
    /**
     * Set on the first delivered result, so showDetailFragment runs once per activity instance.
     */
    private var albumLoaded = false
    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) R.style.CGallery_Lib_FileManager_Detail_Dark else R.style.CGallery_Lib_FileManager_Detail_Light)
    }

    override fun createDetailFragment(bundle: Bundle?): DetailBaseFragment {
        val extras = intent?.extras
        return FileManagerDetailFragment().apply {
            arguments = extras
        }
    }

    private fun loadMedia() {
        mediaUri?.let {
            detailViewModel.getAlbumChildrenListByPath(it, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        detailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        mediaUri = intent.data

        detailViewModel.albumChildrenLiveData.observe(this) { (count, data) ->
            val total = if (count < 0) 0 else count
            GalleryLiveDataHolder.favoriteDataLiveData.value = data
            GalleryLiveDataHolder.countLiveData.value = total
            if (!albumLoaded) {
                albumLoaded = true
                showDetailFragment()
            }
        }
        // Unlike the camera host, the query runs even without extras; a null URI still makes it a
        // no-op.
        loadMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // If the fragment has no current item, the previous URI is queried again.
        detailFragment.getCurrentItem2()?.let {
            mediaUri = it.queryUri
        }
        loadMedia()
    }
}

/*
 * Hosts CameraDetailFragment and feeds it an album listing fetched through SimpleDetailViewModel.
 * onCreate reads the media URI from the intent data and the album path from the extras, queries
 * the view model, and observes the result. Every emission updates the shared favorites LiveData,
 * while only the first one shows the detail fragment and sets the shared count. A
 * MemoryUpdatedEvent is delivered on the main thread between registration in onCreate and
 * unregistration in onDestroy, and it re-queries using the current item's queryUri.
 */
package com.fenvaro.photos.gallery.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import com.fenvaro.photos.gallery.common.lib.R
import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import home.events.MemoryUpdatedEvent
import gallery.repository.GalleryLiveDataHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import simple.viewmodel.SimpleDetailViewModel

class LibCameraDetailActivity : DetailActivity() {
    private val detailViewModel: SimpleDetailViewModel by viewModels()
    /**
     * Stays null when the intent has no data, and then loadMedia does nothing.
     */
    private var mediaUri: Uri? = null
    private var albumLoaded = false
    private var albumPath: String? = null
    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) R.style.CGallery_Lib_Camera_Detail_Dark else R.style.CGallery_Lib_Camera_Detail_Light)
    }

    override fun createDetailFragment(bundle: Bundle?): DetailBaseFragment {
        val extras = intent?.extras
        // The fragment gets the activity's intent extras, which is where it reads flags such as
        // key-full-screen.
        return CameraDetailFragment().apply {
            arguments = extras
        }
    }


    private fun loadMedia() {
        mediaUri?.let {
            detailViewModel.getAlbumChildrenListByPath(it, albumPath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        detailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // A detail fragment restored by the fragment manager means the first result was shown.
        albumLoaded = savedInstanceState != null && supportFragmentManager.fragments.any { it is DetailBaseFragment }
        mediaUri = intent.data
        // The first query is made only when the intent carries extras.
        intent.extras?.let { bundle ->
            albumPath = bundle.getString("key-album-path")
            loadMedia()
        }
        checkAndRequestPermissions()

        detailViewModel.albumChildrenLiveData.observe(this) { (delete, favoriteItems) ->
            GalleryLiveDataHolder.favoriteDataLiveData.value = favoriteItems
            if (!albumLoaded) {
                albumLoaded = true
                showDetailFragment()
                // A negative value is clamped, so -1 gives 0 and 5 stays 5.
                GalleryLiveDataHolder.countLiveData.value = if (delete < 0) 0 else delete
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        detailFragment.getCurrentItem2()?.let {
            mediaUri = it.queryUri
        }
        loadMedia()
    }
}

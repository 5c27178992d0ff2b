/*
 * Shows a camera item's detail screen. onCreate takes the media Uri from the intent and the album
 * path from its extras, then asks the view model for the album's children. Each result is pushed
 * into GalleryLiveDataHolder, but only the first one shows the detail fragment and sets the start
 * position. The activity listens on EventBus between onCreate and onDestroy, and reloads the list
 * whenever a MemoryUpdatedEvent arrives.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import com.fenvaro.photos.gallery.common.lib.ui.view.CameraSimpleDetailFragment
import com.fenvaro.photos.gallery.simple.R
import gallery.repository.GalleryLiveDataHolder
import home.events.MemoryUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import simple.viewmodel.SimpleDetailViewModel

class CameraSimpleDetailActivity: DetailActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    private val viewModel8: SimpleDetailViewModel by viewModels()
    private var mediaUri: Uri? = null
    private var albumPath: String? = null

    /**
     * Once set, later list results only refresh the shared data, so the detail fragment is shown
     * just once.
     */
    private var hasInitialized = false

    override fun applyTheme(dark: Boolean) {
        setTheme(if (dark) R.style.CGallery_Camera_Simple_Detail_Dark else R.style.CGallery_Camera_Simple_Detail_Light)
    }
    /**
     * Does nothing while mediaUri is null; albumPath may be null and is passed on as it is.
     */
    private fun loadCurrentMedia() {
        mediaUri?.let { uri ->
            viewModel8.getAlbumChildrenListByPath(uri, albumPath)
        }
    }

    override fun createDetailFragment(bundle: Bundle?): DetailBaseFragment =
        CameraSimpleDetailFragment()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        detailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // A detail fragment restored by the fragment manager means the first result was shown.
        hasInitialized = savedInstanceState != null && supportFragmentManager.fragments.any { it is DetailBaseFragment }
        mediaUri = intent.data

        // Without extras, onCreate starts no load, so the observer gets no result until a load
        // happens elsewhere.
        intent?.extras?.let {
            albumPath = it.getString("key-album-path")
            loadCurrentMedia()
        }

        viewModel8.albumChildrenLiveData.observe(this) { (position, list) ->
            GalleryLiveDataHolder.favoriteDataLiveData.value = list
            // Only show the detail fragment and set the start position on the first result
            if (!hasInitialized) {
                hasInitialized = true
                showDetailFragment()
                // A negative position falls back to the first item, so -1 becomes 0.
                GalleryLiveDataHolder.countLiveData.value = if (position < 0) DEFAULT_INDEX else position
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // If there is no current item, the reload below uses the previous mediaUri.
        detailFragment.getCurrentItem2()?.let {
            mediaUri = it.queryUri
        }
        loadCurrentMedia()
    }
}

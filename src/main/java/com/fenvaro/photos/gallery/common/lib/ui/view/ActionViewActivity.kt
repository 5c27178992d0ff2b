/*
 * Opens the media named by an external intent's URI and MIME type in a detail screen. onCreate
 * hands both to ActionViewModel, which loads them in its viewModelScope. Each emission of
 * mediaLiveData is an index-and-list pair: the list goes to favoriteDataLiveData and the index to
 * countLiveData. Only the first emission shows the detail fragment. A MemoryUpdatedEvent takes the
 * URI and type from the fragment's current item and reloads. onDestroy unregisters from the
 * EventBus and resets the shared values.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import app.gallery.viewmodel.ActionViewModel
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryLiveDataHolder
import home.events.MemoryUpdatedEvent
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the media given by the launching intent's data URI and MIME type.
 */
class ActionViewActivity : DetailActivity() {

    companion object {
        /**
         * Used as the index when the loaded index is negative, and in the empty pair written on
         * destroy.
         */
        private const val DEFAULT_VALUE = 0
    }

    /** ViewModel for handling actions (loading the correct items). */
    private val actionViewModel by viewModels<ActionViewModel>()

    private var uri: Uri? = null
    private var mimeType: String? = null

    /** Whether the detail fragment has already been shown. */
    private var hasLoaded = false

    /** Always uses CameraSimpleDetailFragment. */
    override fun createDetailFragment(savedInstanceState: Bundle?): DetailBaseFragment {
        return CameraSimpleDetailFragment()
    }

    /** Loads the media for the current URI and MIME type. */
    private fun loadMedia() {
        // A null URI means no load, so the observer never fires and no detail fragment is shown.
        uri?.let { u ->
            val type = mimeType
            actionViewModel.viewModelScope.launch {
                actionViewModel.loadActionList(u, type)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the detail fragment handle results of activities it started.
        detailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkAndRequestPermissions()
        // Registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        // Parse the Intent
        uri = intent.data
        mimeType = intent.type

        // Load the media item
        loadMedia()

        // Observe the result
        actionViewModel.mediaLiveData.observe(this, Observer {
            // For example, a pair with first -1 publishes index 0, while 3 stays 3.
            val index = if (it.first < 0) DEFAULT_VALUE else it.first
            GalleryLiveDataHolder.favoriteDataLiveData.value = it.second
            GalleryLiveDataHolder.countLiveData.value = index

            // Show the detail fragment for the first time
            if (!hasLoaded) {
                hasLoaded = true
                // Later emissions, such as reloads after memory updates, only refresh the live
                // data and do not show the fragment again.
                showDetailFragment()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        actionViewModel.mediaLiveData.value = Pair(DEFAULT_VALUE, emptyList<MediaItem>())
        GalleryLiveDataHolder.countLiveData.value = -1
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // With no current item, the reload reuses the previous URI and type.
        detailFragment.getCurrentItem2()?.let {
            uri = it.queryUri
            mimeType = it.mimeType2
        }
        loadMedia()
    }

    override fun applyTheme(isDarkTheme: Boolean) {
        setTheme(if (isDarkTheme) R.style.CGallery_Detail_Dark else R.style.CGallery_Detail_Light)
    }
}

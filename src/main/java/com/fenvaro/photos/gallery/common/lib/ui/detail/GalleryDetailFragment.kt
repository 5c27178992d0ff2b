/*
 * Adapts the gallery detail page with a bottom menu chosen by item kind and a flow that moves the
 * current item to private storage. If a password is already stored, the item moves at once.
 * Otherwise a PinViewFragment is added over the page, and its controller's show() hides that
 * overlay and then moves the item. A lifecycle callback resets the system bars when the PIN
 * fragment detaches. A selection change either starts a delete request with code 5, confirmed
 * later, or only drops items from a memory cache.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.pinview.fragment.PinViewFragment

import app.gallery.detail.BaseGalleryDetailFragment
import app.security.SecurePreferences
import app.pinyin.StoragePaths
import app.ui.gallery.applySystemBarStyle
import app.ui.gallery.addFragment
import app.ui.gallery.deleteMediaItems
import app.ui.gallery.forEachFragment
import app.ui.host.PageController

open class GalleryDetailFragment : BaseGalleryDetailFragment() {
    /**
     * This is assigned in setupContentViews, so it must not be read before the view exists.
     */
    private lateinit var privateContainer: FrameLayout

    override fun setupContentViews(view: View) {
        super.setupContentViews(view)
        privateContainer = view.findViewById(R.id.detail_private_container)
        // A PinViewFragment that is already in the activity, for example after recreation, gets
        // its container shown and its controller pointed back at this fragment's callback.
        activity?.supportFragmentManager?.forEachFragment {
            if (it is PinViewFragment) {
                privateContainer.isVisible = true
                it.pageController = privateCallback
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_detail
    }

    /**
     * Items marked isCopied get the private menu whatever their type. Otherwise videos and images
     * each get their own menu.
     */
    override fun getMenuResId(data: MediaItem): Int {
        return if (data.isCopied) {
            R.menu.menu_detail_bottom_more_private
        } else {
            if (data is VideoItem) {
                R.menu.menu_detail_bottom_more_video
            } else {
                R.menu.menu_detail_bottom_more_image
            }
        }
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.cgallery_detail_action_slideShow -> startSlideshow()
            R.id.cgallery_detail_action_print -> getCurrentItem2()?.let { printItem(it) }
            R.id.cgallery_detail_action_setAsWallpaper -> getCurrentItem2()?.let { setItemAs(it) }
            R.id.cgallery_detail_action_copy2Album -> getCurrentItem2()?.let { copyItemToAlbum(it) }
            R.id.cgallery_detail_action_move2Album -> getCurrentItem2()?.let { moveItemToAlbum(it) }
        }
        // This returns true even for ids not matched above, so every click counts as handled.
        return true
    }

    override fun onItemSelected(item: MediaItem) {
        activity?.let { activity ->
            if (SecurePreferences.getInstance(activity.applicationContext)
                    .getPrivatePassword() != null
            ) {
                // With a stored password, the PIN screen is skipped entirely, and the early return
                // keeps the overlay container hidden.
                getCurrentItem2()?.let { it ->
                    getViewModel().move2Private(
                        listOf(it),
                        itemChangeListener
                    )
                }
                return
            }
            privateContainer.isVisible = true
            PinViewFragment.newInstance().also {
                it.pageController = privateCallback
                if (activity is AppCompatActivity) {
                    activity.addFragment(
                        it,
                        R.id.detail_private_container,
                        PinViewFragment::class.simpleName
                    )
                }
            }
            // The bars are restyled and the callbacks registered only for a GalleryDetailActivity
            // host. Registration is non-recursive, so only fragments held directly by the
            // activity's manager are watched.
            if (activity is GalleryDetailActivity) {
                activity.applySystemBarStyle(activity.isDarkTheme)
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                    fragmentLifecycleCallbacks,
                    false
                )
            }
        }
    }

    private val privateCallback = object : PageController {
        override fun getFragment(): Fragment? {
            return null
        }

        // The PIN fragment calls this through its controller. Styling is reset and the callbacks
        // unregistered before the current item is moved.
        override fun show() {
            clearPrivateFragment(this@GalleryDetailFragment)
            privateContainer.isGone = true
            getCurrentItem2()?.let {
                getViewModel().move2Private(
                    listOf(it),
                    itemChangeListener
                )
            }
        }

        override fun hide() {

        }

        override fun isVisible(): Boolean = false

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 5 matches the request passed to deleteMediaItems in onSelectionChanged, so only
        // that request confirms the move of selectedItems.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            getViewModel().confirmMoveToPrivate(selectedItems)
        }
    }

    override fun onSelectionChanged(list: List<MediaItem>) {
        // Under scoped storage the list is first copied into selectedItems, because the
        // confirmation in onActivityResult reads that field rather than this list.
        if (StoragePaths.isScopedStorage) {
            selectedItems.clear()
            selectedItems.addAll(list)
            deleteMediaItems(this, selectedItems, 5)
        } else {
            getViewModel().removeFromMemoryCache(list)
        }
    }

    private val fragmentLifecycleCallbacks = object :
        FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            // Detaching the PIN fragment, for example through back navigation, also resets the bar
            // styling and unregisters this callback.
            if (f is PinViewFragment) {
                clearPrivateFragment(this@GalleryDetailFragment)
            }
        }
    }

    companion object {
        fun clearPrivateFragment(fragment: GalleryDetailFragment) {
            fragment.activity?.let {
                if (it is GalleryDetailActivity) {
                    it.applySystemBarStyle(it.isDarkTheme, statusBarColor = Int.MAX_VALUE)
                }
                // Unregistering runs for any host activity, although registration happens only for
                // a GalleryDetailActivity.
                it.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragment.fragmentLifecycleCallbacks)
            }
        }
    }
}

/*
 * Maps the return transition's shared element to the image of the item the detail fragment shows
 * now. The item's mediaId is the tag used to find its page in the view pager, and that page's
 * iv_image becomes the only shared view.
 */
package app.detail

import androidx.core.app.SharedElementCallback
import android.view.View
import android.widget.ImageView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R

class DetailSharedElementCallback(val fragment: DetailBaseFragment) : SharedElementCallback() {
    override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
        // With no items or an index past the end, both collections are cleared, so nothing is
        // animated.
        if (fragment.items.isEmpty() || fragment.currentIndex >= fragment.items.size) {
            sharedElements.clear()
            names.clear()
            return
        }
        val holder: View? =
            fragment.viewPager.findViewWithTag<View>((fragment.items[fragment.currentIndex] as MediaItem).mediaId)
        val sharedView = holder?.findViewById<ImageView>(R.id.iv_image)
        // If the page or its image isn't found, the names and map are left as the framework passed
        // them.
        if (sharedView != null && sharedView.transitionName != null) {
            sharedElements.clear()
            names.clear()
            names.add(sharedView.transitionName)
            sharedElements[sharedView.transitionName] = sharedView
        }
    }
}

package app.gallery.menu

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import app.gallery.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.common.lib.R

/**
 * The detail screen's toolbar menu: the screen-flip item locks or frees the orientation, and every
 * other item goes to the screen's own onMenuItemSelected.
 */
class MenuItemListener(private val fragment: BaseGalleryDetailFragment) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.cgallery_detail_action_scree_flip) {
            fragment.changeScreenRotateMode()
            return true
        }
        return fragment.onMenuItemSelected(item)
    }
}

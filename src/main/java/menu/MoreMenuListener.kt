package menu

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.dialog2.MediaDetailDialog
import app.gallery.ui3.RenameDialogHelper
import app.ui.gallery.printMedia
import app.ui.gallery.setMediaAs
import com.fenvaro.photos.gallery.common.lib.ui.view.CameraSimpleDetailFragment
import com.fenvaro.photos.gallery.simple.R

/**
 * The camera detail screen's "more" menu: set as, details, rename and print act on the shown item.
 * Without one nothing happens; every click reports false.
 */
class MoreMenuListener(private val fragment: CameraSimpleDetailFragment) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val item = fragment.getCurrentItem2() ?: return false
        when (menuItem.itemId) {
            R.id.cgallery_detail_action_setAs -> setMediaAs(fragment, item)
            R.id.cgallery_detail_action_info -> MediaDetailDialog().apply {
                // The dialog reads the item under "media_item".
                arguments = Bundle().apply { putParcelable("media_item", item) }
            }.show(fragment.parentFragmentManager, MediaDetailDialog::class.java.simpleName)
            R.id.cgallery_detail_action_rename -> fragment.context?.let { context ->
                RenameDialogHelper.showRenameDialog(context, item, fragment.RenameListener(item))
            }
            R.id.cgallery_detail_action_print -> fragment.activity?.let { printMedia(it, item) }
        }
        return false
    }
}

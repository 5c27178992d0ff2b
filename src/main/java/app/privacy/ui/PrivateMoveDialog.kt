/*
 * Confirmation dialog for moving items to the private area. With scoped storage and no private
 * password set, it shows a warning title with a notice icon and the uninstall tip; otherwise it
 * shows the plain move prompt.
 */
package app.privacy.ui

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import app.dialog2.ConfirmDialog
import app.pinyin.StoragePaths
import app.security.SecurePreferences
import com.fenvaro.photos.gallery.common.lib.R

class PrivateMoveDialog(context: Context) : ConfirmDialog(context, 0) {

    init {
        if (StoragePaths.isScopedStorage && SecurePreferences.FACTORY.getInstance(context).getPrivatePassword() == null) {
            setContentText(R.string.cgallery_privacy_uninstall_tips)
            setTitle(R.string.cgallery_if_move2Private)
            val d: Drawable? = ContextCompat.getDrawable(context, R.drawable.view_ic_notice)
            if (d != null) {
                // setCompoundDrawables uses the drawable's bounds as they are, so without explicit
                // bounds the icon would not be drawn. If the drawable is null, the title has no
                // icon.
                val bounds = Rect(0, 0, 52, 52)
                d.bounds = bounds
            }
            titleView.compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.dialog_move_private_title_drawable_padding)
            titleView.setCompoundDrawables(d, null, null, null)
        } else {
            setTitle(R.string.sns_set_work_private)
            setContentText(R.string.cgallery_if_moveSelected2Private)
        }
    }
}

/*
 * Specialises the confirmation dialog for deletion, using its own layout with a checkbox and, on
 * confirm, passing the checked flag to listener instead of a dismissal. Title, body text and
 * whether the checkbox shows are chosen in onCreate from isFreeMode.
 */
package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.fenvaro.photos.gallery.simple.R

class DeleteDialog(val isFreeMode: Boolean, context: Context) : ConfirmDialog(context, ConfirmDialog.Companion.INITIAL_VALUE) {

    var deleteCheck: CheckBox? = null
    var checked = true

    override fun getLayoutResId(): Int = R.layout.dialog_delete

    /**
     * The base constructor calls this while inflating, so the checkbox is looked up and wired
     * before the view is attached.
     */
    override fun setContentView(view: View) {
        deleteCheck = view.findViewById(R.id.delete_check)
        deleteCheck?.setOnCheckedChangeListener(DeleteCheckListener(this))
        super.setContentView(view)
    }

    override fun onConfirm() {
        listener?.onCheckedChanged(checked)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setTitle(if (isFreeMode) R.string.free_delete_item else R.string.fenvaro_delete)
        val contentRes = if (isFreeMode) {
            R.string.other_project_photos_selection_cabmode_menu_move_photos_to_trash
        } else {
            R.string.free_delete_item
        }
        this.setContentText(contentRes)
        val visibility = if (isFreeMode) View.VISIBLE else View.GONE
        deleteCheck?.visibility = visibility
    }
}

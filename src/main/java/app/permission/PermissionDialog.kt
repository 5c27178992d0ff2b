/*
 * A dialog that lists permissions and offers two buttons, cancel and go to authorization. create
 * builds it with the permission dialog style. onCreate inflates the layout, puts the permission
 * label into the title's format string, and hands the list to PermissionAdapter in a one-column
 * grid. onClick serves both buttons, telling them apart by view id, and each button runs its
 * listener or callback before dismissing the dialog.
 */
package app.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.camera.common.R
import permission.PermissionData
import ui.permission.PermissionAdapter

class PermissionDialog(
    context: Context,
    val permissionLabelRes: Int,
    val permissions: MutableList<PermissionData>,
    themeResId: Int, val mCallback: PermissionCallback?
) : Dialog(
    context, themeResId
), View.OnClickListener {
    lateinit var titleTv: AppCompatTextView
    lateinit var recycleView: RecyclerView
    lateinit var cancelTv: AppCompatTextView
    lateinit var gotoTv: AppCompatTextView

    val cancelListener: CancelListener? = null
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.permission_cancel) {
            cancelListener?.cancel()
            dismiss()
        } else if (id == R.id.permission_goto) {
            // A callback must be passed to create whenever this button can be tapped, since the !!
            // throws on null.
            mCallback!!.onGoToAuthorization()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_permission_window)
        // With a transparent window background, only what the layout itself draws is visible
        // behind the content.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Taps outside do not close the dialog, so it closes through its buttons or the back key.
        setCanceledOnTouchOutside(false)
        titleTv = findViewById(R.id.permission_dialog_title)
        // The label resource is resolved to text first and then put into the title string's format
        // slot.
        titleTv.text = String.format(
            context.resources.getString(R.string.permission_request_title),
            context.resources.getString(permissionLabelRes)
        )
        recycleView = findViewById(R.id.permission_recycle_view)
        // A grid with a single column lays the permissions out as one vertical list.
        val layoutManager = GridLayoutManager(context, 1)
        recycleView.layoutManager = layoutManager
        recycleView.adapter = PermissionAdapter(permissions)
        cancelTv = findViewById(R.id.permission_cancel)
        gotoTv = findViewById(R.id.permission_goto)
        cancelTv.setOnClickListener(this)
        gotoTv.setOnClickListener(this)
    }

    interface PermissionCallback {
        fun onGoToAuthorization()
    }

    interface CancelListener {
        fun cancel()
    }

    companion object {
        @JvmStatic
        fun create(
            context: Context, permissionLabelRes: Int,
            permissions: MutableList<PermissionData>, callback: PermissionCallback?
        ): PermissionDialog {
            return PermissionDialog(
                context, permissionLabelRes, permissions,
                R.style.permission_dialog_style, callback
            )
        }
    }
}

/*
 * Shows a RecyclerView list of permissions. Each row is inflated from one layout and filled with
 * the name, icon and description string and drawable resources of its PermissionData entry.
 */
package ui.permission

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.camera.common.R
import permission.PermissionData

class PermissionAdapter(private val permissions: MutableList<PermissionData>) :
        RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>() {

    /**
     * items is the adapter's own list object, so any change to it must be followed by the matching
     * notify call.
     */
    class PermissionViewHolder(view: View, val items: MutableList<PermissionData>) :
            RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder, not on each bind.
         */
        val iconView: AppCompatImageView = itemView.findViewById(R.id.permission_icon)
        val nameView: AppCompatTextView = itemView.findViewById(R.id.permission_name)
        val descriptionView: AppCompatTextView =
                itemView.findViewById(R.id.permission_description)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.permission_view_holer, parent, false)
        return PermissionViewHolder(itemView, permissions)
    }

    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        // Reads from the same list that getItemCount sizes, so position is always in range while
        // the two agree.
        val data = holder.items[position]
        holder.nameView.setText(data.permissionRes)
        holder.iconView.setImageResource(data.iconRes)
        holder.descriptionView.setText(data.descriptionRes)
    }

    override fun getItemCount() = permissions.size
}

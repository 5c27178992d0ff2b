/*
 * Handles a tap on a filter group. It reports the group and its position to the adapter's listener
 * first, then moves selectedPosition and refreshes both the old and the new item with payload 1.
 */
package app.ui.adapter;

import android.view.View;

import org.lasque.tusdkpulse.core.seles.tusdk.FilterGroup;

public final class GroupClickListener implements View.OnClickListener {
    public final FilterGroupAdapter.GroupViewHolder holder;
    public final FilterGroup group;

    public GroupClickListener(FilterGroupAdapter.GroupViewHolder holder, FilterGroup group) {
        this.holder = holder;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        holder.adapter.listener.onGroupSelected(group, position);

        int previousSelectedPosition = holder.adapter.selectedPosition;
        holder.adapter.selectedPosition = position;
        Integer payload = 1;
        // When the same group is tapped again, the same item is notified twice.
        holder.adapter.notifyItemChanged(previousSelectedPosition, payload);
        holder.adapter.notifyItemChanged(holder.adapter.selectedPosition, payload);
    }
}

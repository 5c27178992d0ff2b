/*
 * Handles a click on a list row by storing that row's position as the selected one in the holder's
 * selection state, then passing the previous and new positions to the adapter.
 */
package app.list;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public final AdapterE.ViewHolder holder;
    public final int position;
    public final AdapterE adapter;

    public ItemClickListener(AdapterE.ViewHolder holder, int position, AdapterE adapter) {
        this.holder = holder;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        AdapterE.ViewHolder holder = this.holder;
        int position = this.position;
        AdapterE adapter = this.adapter;
        // Read the old selection before overwriting it; otherwise both calls below would receive
        // the new position.
        int lastPosition = holder.selectionState.getSelectedPosition();
        holder.selectionState.setSelectedPosition(position);
        // Refresh the previously and the newly selected rows; adapter rows are shifted by one.
        adapter.t(lastPosition + 1);
        adapter.t(position + 1);
    }
}

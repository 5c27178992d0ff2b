package app.picker;

import android.view.View;

/**
 * Click handler tied to one adapter and holder. The callback is asked first, and the
 * selection changes only when it allows the slot.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final SelectedTimeAdapter adapter;
    public final SelectedTimeAdapter.TimeItemHolder holder;

    public ItemClickListener(SelectedTimeAdapter selectedTimeAdapter, SelectedTimeAdapter.TimeItemHolder timeItemHolder) {
        this.adapter = selectedTimeAdapter;
        this.holder = timeItemHolder;
    }

    @Override
    public final void onClick(View view) {
        // select the slot when the callback allows it
        if (adapter.callback.canSelect(holder.getAdapterPosition())) {
            adapter.selectPosition(holder.getAdapterPosition());
        }
    }
}

/*
 * Handles a tap on a filter item and ignores taps that come too soon after the last one. A tap on
 * the already-selected position re-applies the filter when its title is not marked selected, for
 * example after payload 4 cleared the marks; otherwise it reports onSelectedFilterClicked. A tap
 * elsewhere stores the new option and position, refreshes the old and new items with payload 1,
 * and then reports the option with true.
 */
package app.ui.adapter;

import android.view.View;

import filterui.FilterCallback;

import org.lasque.tusdkpulse.core.seles.tusdk.FilterOption;

import app.permission2.ThrottleKt;

public final class FilterClickListener implements View.OnClickListener {
    public final FilterAdapter.FilterHolder holder;
    public final FilterOption option;
    public final FilterCallback callback;

    public FilterClickListener(FilterAdapter.FilterHolder holder, FilterCallback callback, FilterOption option) {
        this.holder = holder;
        this.callback = callback;
        this.option = option;
    }

    @Override
    public void onClick(View view) {
        if (ThrottleKt.isThrottledDefault()) {
            return;
        }

        int position = this.holder.getAdapterPosition();
        FilterAdapter adapter = this.holder.adapter;
        int previousPosition = adapter.selectedPosition;
        if (position == previousPosition) {
            if (!this.holder.binding.titleText.isSelected()) {
                callback.onFilterSelected(option, this.holder.adapter.selectedPosition, false);
                this.holder.adapter.notifyItemChanged(this.holder.adapter.selectedPosition, 1);
            } else {
                callback.onSelectedFilterClicked();
            }
        } else {

            adapter.selectedOption = option;
            adapter.selectedPosition = position;
            // -1 means nothing was selected before, so only the new item is refreshed.
            if (previousPosition != -1) {
                adapter.notifyItemChanged(previousPosition, 1);
            }

            this.holder.adapter.notifyItemChanged(this.holder.adapter.selectedPosition, 1);

            callback.onFilterSelected(option, this.holder.adapter.selectedPosition, true);
        }
    }
}

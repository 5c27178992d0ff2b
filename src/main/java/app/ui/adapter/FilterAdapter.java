/*
 * Maps each flat adapter position to a group and an index by walking the group sizes, then binds a
 * title and a thumbnail that are looked up by resource name, with defaults when a lookup fails.
 * Selection is kept as selectedPosition, plus selectedOption when FilterClickListener sets it.
 * Payload binds refresh only part of an item: 0 the text colour, 1 the selection marks, 2 the
 * position tag, and 4 clears the marks. getItemCount caches its total in cachedCount, so after
 * groups change cachedCount must be set back to -1 or the old count stays. groupSizes must run
 * parallel to groups, because it decides which items get the wider end margin.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tucamera.R;

import app.databinding.ThumbnailItemBinding;

import filterui.FilterCallback;

import app.util3.ResourceIds;

import java.util.List;

import org.lasque.tusdkpulse.core.seles.tusdk.FilterOption;

/**
 * Shows the filters of several groups as one flat list.
 */
public final class FilterAdapter extends RecyclerView.Adapter {
    /**
     * Holds one count per group, in the same order as groups. Bind uses it only to find the last
     * item of a group.
     */
    public List<Integer> groupSizes;
    public List<List<FilterOption>> groups;
    public FilterCallback callback;

    public ColorStateList tint;

    /**
     * -1 means the total has not been computed yet; any value of 0 or more is returned as it is.
     */
    public int cachedCount = -1;
    /**
     * Set by the click listener and preferred by getSelectedOption; setSelectedPosition clears it.
     */
    public FilterOption selectedOption = null;
    /**
     * -1 means no filter is selected.
     */
    public int selectedPosition = -1;
    /**
     * Stays 0 until a bound view has been laid out with a positive width; after that it is not
     * read again.
     */
    public int itemWidth = 0;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {

        int group = 0;

        int start = 0;
        int index = 0;
        int end;

        // Find the group of this position and the index inside that group
        for (; group < groups.size(); group++) {
            final List<FilterOption> groupOptions = groups.get(group);

            // With group sizes 3 and 4 and position 5: group 0 ends at 3, which is not past 5, so
            // start becomes 3. Group 1 ends at 7, so index is 5 - 3 = 2, the third option of the
            // second group.
            end = start + groupOptions.size();
            if (end > position) {
                index = position - start;
                break;
            } else {
                start = end;
            }
        }
        if (itemWidth <= 0) {
            // A view that has not been laid out yet reports width 0, so the check runs again on
            // later binds.
            itemWidth = holder.itemView.getWidth();
        }

        FilterHolder filterHolder = (FilterHolder) holder;

        final FilterOption option = groups.get(group).get(index);
        final FilterCallback callback = this.callback;
        final ColorStateList tint = this.tint;
        if (option != null) {
            final String name = option.name;
            if (name != null) {
                // Tries the exact name first and then the lower-case name; -1 means neither string
                // resource exists.
                int id = ResourceIds.getResourceId("string", name);
                if (id == -1) {
                    id = ResourceIds.getResourceId("string", option.name.toLowerCase());
                }
                if (-1 != id) {
                    filterHolder.binding.titleText.setText(id);
                } else {
                    String filterName = option.name;
                    // The text is cut at the last underscore and keeps that underscore, so
                    // "a_Warm" shows as "_Warm". A name whose only underscore is its first
                    // character is shown whole.
                    final int lastIndex = filterName.lastIndexOf("_");
                    if (lastIndex > 0) {
                        filterName = filterName.substring(lastIndex);
                    }
                    filterHolder.binding.titleText.setText(filterName);
                }
                // The thumbnail is found by the filter code. Because code is lower-cased when the
                // exact name fails, a named option needs a non-null code.
                int id1 = ResourceIds.getResourceId("drawable", "lsq_filter_thumb_" + option.code);
                if (id1 == -1) {
                    id1 = ResourceIds.getResourceId("drawable", "lsq_filter_thumb_" + option.code.toLowerCase());
                }
                if (-1 != id1) {
                    filterHolder.binding.imageView.setImageResource(id1);
                } else {
                    filterHolder.binding.imageView.setImageResource(R.drawable.lsq_style_default_filter_normal);
                }
            } else {
                // An option with no name is shown as the original, unfiltered image with the
                // default thumbnail.
                filterHolder.binding.titleText.setText(R.string.original);
                filterHolder.binding.imageView.setImageResource(R.drawable.lsq_style_default_filter_normal);
            }
        } else {
            filterHolder.binding.titleText.setText(R.string.original);
            filterHolder.binding.imageView.setImageResource(R.drawable.lsq_style_default_filter_normal);
        }
        if (tint != null) {
            filterHolder.binding.titleText.setTextColor(tint);
        }
        // The title, indicator and adjust bar are all shown as selected only for the item at
        // selectedPosition.
        filterHolder.binding.titleText.setSelected(filterHolder.adapter.selectedPosition == position);
        filterHolder.binding.selectedIndicator.setVisibility(filterHolder.adapter.selectedPosition == position ?
                View.VISIBLE : View.INVISIBLE);
        filterHolder.binding.selectedAdjustBar.setVisibility(filterHolder.adapter.selectedPosition == position ?
                View.VISIBLE : View.INVISIBLE);
        if (callback != null) {
            // Each bind creates a new listener that captures this holder and the option now bound
            // to it.
            filterHolder.binding.rootLayout.setOnClickListener(new FilterClickListener(filterHolder, callback, option));
        }

        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)
                filterHolder.binding.rootLayout.getLayoutParams();

        Context context = filterHolder.binding.rootLayout.getContext();
        // The last item of each group gets the co_space_15 end margin, and every other item gets
        // co_space_2. With group sizes 3 and 4, index 2 of group 0 gets the wide margin.
        int end_margin = context.getResources().getDimensionPixelSize(R.dimen.co_space_15);
        int ori_end_margin = context.getResources().getDimensionPixelSize(R.dimen.co_space_2);
        // The last item of a group gets the wider margin
        layoutParams.setMarginEnd(filterHolder.adapter.groupSizes.get(group) == index + 1 ? end_margin : ori_end_margin);
        filterHolder.binding.rootLayout.setLayoutParams(layoutParams);
        // Applies the binding changes right away, so a recycled view does not briefly show stale
        // content.
        filterHolder.binding.executePendingBindings();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List
            payloads) {

        if (payloads.isEmpty()) {
            onBindViewHolder(viewHolder, position);
            return;
        }
        // Only the first payload is read, and it must be an Integer.
        int payload = (int) payloads.get(0);
        switch (payload) {
            case 0: {
                if (tint != null) {
                    ((FilterHolder) viewHolder).binding.titleText.setTextColor(tint);
                }
                break;
            }
            case 1: {
                FilterHolder filterHolder = (FilterHolder) viewHolder;
                // Shows or hides the marks by the current selectedPosition. The click listeners
                // send this code to both the old and the new selection.
                filterHolder.binding.selectedAdjustBar.setVisibility(selectedPosition == position ?
                        View.VISIBLE : View.INVISIBLE);
                filterHolder.binding.selectedIndicator.setVisibility(selectedPosition == position ?
                        View.VISIBLE : View.INVISIBLE);
                filterHolder.binding.titleText.setSelected(selectedPosition == position);
                break;
            }
            case 2: {
                FilterHolder filterHolder = ((FilterHolder) viewHolder);
                // Stores the current position as the tag on the root view.
                filterHolder.binding.rootLayout.setTag(position);
                break;
            }
            case 4: {
                FilterHolder filterHolder = ((FilterHolder) viewHolder);
                // Code 4 hides the marks whatever selectedPosition holds.
                filterHolder.binding.selectedAdjustBar.setVisibility(View.INVISIBLE);
                filterHolder.binding.selectedIndicator.setVisibility(View.INVISIBLE);
                filterHolder.binding.titleText.setSelected(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThumbnailItemBinding binding = (ThumbnailItemBinding) DataBindingUtil.inflate(LayoutInflater.from(
                parent.getContext()),
                R.layout.recycle_view_group_page, parent,
                false);

        return new FilterHolder(binding);
    }

    /**
     * Returns the option the click listener stored; otherwise it resolves selectedPosition with
     * the same group walk as bind. It returns null when nothing is selected or there are no
     * groups.
     */
    public FilterOption getSelectedOption() {
        if (selectedOption != null) {
            return selectedOption;
        }

        if (selectedPosition != -1 && this.groups != null && this.groups.size() >= 1) {

            int group = 0;
            int pos = 0;

            for (int start = 0; group < this.groups.size(); group++) {
                final List<FilterOption> groupOptions = this.groups.get(group);

                int end = start + groupOptions.size();
                if (end > selectedPosition) {
                    pos = selectedPosition - start;
                    break;
                } else {
                    start = end;
                }
            }

            return this.groups.get(group).get(pos);
        }
        return null;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Clearing the option makes getSelectedOption resolve the option from the new position.
        this.selectedOption = null;
    }

    @Override
    public int getItemCount() {

        if (this.cachedCount >= 0) {
            return this.cachedCount;
        }
        if (this.groups == null) {
            return 0;
        }
        int size;

        // On API 24 and above the total is summed with a stream; older versions use a loop that
        // gives the same sum.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            size = this.groups.stream().mapToInt(List::size).sum();
            this.cachedCount = size;
        } else {
            int sum = 0;
            for (List<FilterOption> group : this.groups) {
                sum += group.size();
            }
            this.cachedCount = size = sum;
        }

        return size;

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }

    public final class FilterHolder extends RecyclerView.ViewHolder {
        public final ThumbnailItemBinding binding;
        /**
         * Gives click listeners access to the adapter's selection state through the holder.
         */
        public final FilterAdapter adapter = FilterAdapter.this;

        public FilterHolder(ThumbnailItemBinding b) {
            super(b.getRoot());

            this.binding = b;
        }

    }
}

/*
 * RecyclerView adapter that shows a row of FilterGroup buttons, sized so that up to four share the
 * parent's width, with one button marked selected. Callers fill groups, selectedPosition, the
 * colors and listener directly, and every bind reads these public fields. Partial updates with
 * payload 1 or 0 refresh only a holder's selection or its colors, so the text is left as it was.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import filterui.FilterCallback;
import app.databinding.TitleButtonBinding;
import app.util3.ResourceIds;

import com.fenvaro.tucamera.R;

import java.util.List;

import org.lasque.tusdkpulse.core.seles.tusdk.FilterGroup;

public final class FilterGroupAdapter extends RecyclerView.Adapter {

    /**
     * Applied only together with textColor; when textColor is null neither one is set.
     */
    public ColorStateList iconTint;
    public ColorStateList textColor;
    /**
     * Index of the highlighted button; 0 means the first group starts selected.
     */
    public int selectedPosition = 0;
    /**
     * Stays null until a caller assigns it; while null the adapter reports no items and full binds
     * return at once.
     */
    public List<FilterGroup> groups = null;
    /**
     * When null, binds attach no click handler to the button.
     */
    public FilterCallback listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int width = parent.getMeasuredWidth();

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Inflate layout
        TitleButtonBinding binding = (TitleButtonBinding) DataBindingUtil.inflate(layoutInflater,
                R.layout.recycle_view_group_title, parent, false);

        int itemCount = getItemCount();

        ViewGroup.LayoutParams layoutParams = binding.rootLayout.getLayoutParams();

        // At most four groups share the visible width
        int count = Math.min(itemCount, 4);
        // Integer division: a parent 1080 px wide with 6 groups gives count 4 and 270 px per item,
        // while with 3 groups each item gets 360 px.
        int itemWidth = width / count;
        layoutParams.width = itemWidth;
        binding.rootLayout.setLayoutParams(layoutParams);

        return new GroupViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (groups == null) return;
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        FilterGroup group = groups.get(position);

        // Set on every full bind because holders are recycled and may carry the previous row's
        // state.
        viewHolder.binding.button.setSelected(selectedPosition == position);

        if (group != null) {
            // A result of -1 is treated as no match, so the label falls back to group.code.
            int resourceId = ResourceIds.getResourceId("string", group.name);
            if(-1!=resourceId    ){
                viewHolder.binding.button.setText(resourceId);
            }else{
                viewHolder.binding.button.setText(group.code);
            }
        }

        if (textColor != null) {
            viewHolder.binding.button.setTextColor(textColor);
            TextViewCompat.setCompoundDrawableTintList(viewHolder.binding.button, iconTint);
        }
        if (listener != null) {
            // A new listener on each bind captures this holder and the group at this position.
            viewHolder.binding.button.setOnClickListener(new GroupClickListener(viewHolder, group));
        }

       viewHolder.binding.executePendingBindings();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else {
                // Payload 1 refreshes the selection, payload 0 the colors
                int code =(int)payloads.get(0);
                // Only the first payload is read, and it must be an Integer or the cast throws;
                // codes other than 1 and 0 change nothing.
                switch (code){
                    case 1:
                    {
                        GroupViewHolder viewHolder = (GroupViewHolder) holder;
                        viewHolder.binding.button.setSelected(selectedPosition == position);
                    }
                    break;
                    case 0:
                    {
                        if (textColor != null) {
                            GroupViewHolder viewHolder = (GroupViewHolder) holder;
                            viewHolder.binding.button.setTextColor(textColor);
                            TextViewCompat.setCompoundDrawableTintList(viewHolder.binding.button, iconTint);
                        }
                    }
                    break;


            }
        }
    }


    @Override
    public int getItemCount() {
        if (groups != null) {
            return groups.size();
        }
        return 0;
    }

    /**
     * Holder keeping the inflated TitleButtonBinding, whose button every bind path updates.
     */
    public final class GroupViewHolder extends RecyclerView.ViewHolder {

        public final TitleButtonBinding binding;
        // The click listener reaches the adapter through its holder.
        public final FilterGroupAdapter adapter = FilterGroupAdapter.this;

        public GroupViewHolder(TitleButtonBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}

/*
 * Shows a row of Label tabs, each title set to a quarter of the screen width, with the selected
 * tab drawn in a highlight shape. themeMode picks the colours: "white" loads text and background
 * colours in the constructor, and any mode other than "default" applies them to each new holder. A
 * click moves the selection, rebinds the old and new tabs, and reports the position to listener;
 * setSelectedPosition sets the selection from outside.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import app.brush.Label;

import java.util.List;

public final class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Example: a 1080-pixel-wide screen gives 270-pixel titles, so four fill the width.
     */
    public int itemWidth;
    public LayoutInflater inflater;
    public int selectedPosition = 0;
    public int previousSelected;
    /**
     * The caller's list is kept as given rather than copied, so later changes to it show after a
     * notify.
     */
    public List<Label> items;
    public OnSettingSelectedListener listener;
    public String themeMode;
    /**
     * Set only in white mode; under any other mode except "default" both stay 0, which is a fully
     * transparent color.
     */
    public int textColor;
    public int backgroundColor;

    public SettingAdapter(Context context, List<Label> list, String themeMode) {
         this.themeMode = themeMode;
        this.inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.itemWidth = metrics.widthPixels / 4;
        this.items      = list;
        if ("white".equals(this.themeMode)) {
            this.textColor = context.getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = context.getResources().getColor(R.color.editor_white);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_setting, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
        String titleName = items.get(position).name;
        settingViewHolder.titleView.setText(titleName);
        // The selected tab uses the same highlight shape in every theme; unselected tabs use the
        // dark shape in white mode and the default shape otherwise.
        if (position == selectedPosition) {
            settingViewHolder.titleView.setBackgroundResource(R.drawable.editor_setting_shape);
        } else {
            if ("white".equals(themeMode)) {
                settingViewHolder.titleView.setBackgroundResource(R.drawable.editor_setting_default_dark_shape);
            } else {
                settingViewHolder.titleView.setBackgroundResource(R.drawable.editor_setting_default_shape);
            }
        }
    }

    /**
     * Sets both fields to the same value and rebinds every tab, since the tab selected before is
     * not tracked here.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        previousSelected = position;
        notifyDataSetChanged();
    }

    /**
     * Defines the listener interface.
     * Callback to itemclick.
     */
    public interface OnSettingSelectedListener {
        /**
         * Called only when a click changes the selection, with the new position.
         */
        void onSettingSelected(int position);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    // ViewHolder define
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public AppCompatTextView titleView;
        public RelativeLayout itemLayout;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.editor_adapter_setting_name);
            itemLayout = itemView.findViewById(R.id.rl_adapter_setting);
            itemView.setOnClickListener(this);
            // Only the title view is widened; the outer layout keeps its own size.
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            params.width = itemWidth;
            titleView.setLayoutParams(params);
            // Any mode other than "default", not only "white", applies backgroundColor and
            // textColor.
            if (!"default".equals(themeMode)) {
                itemLayout.setBackgroundColor(backgroundColor);
                titleView.setTextColor(textColor);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the layout position, not the adapter position, and ignores -1 (NO_POSITION).
            final int position = getLayoutPosition();
            if (position == -1) {
            return;
        }

            // A click on the current selection changes nothing and does not call the listener.
            // Otherwise both the new and old positions are rebound.
            previousSelected = selectedPosition;
        // Example: with tab 1 selected, a click on tab 3 rebinds tabs 3 and 1 and reports 3 to
        // listener.
        if (position != previousSelected) {
            selectedPosition = position;
            notifyItemChanged(position);
            notifyItemChanged(previousSelected);
            if (listener != null) {
                listener.onSettingSelected(position);
            }
        }
        }
    }

}

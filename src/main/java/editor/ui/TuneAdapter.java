/*
 * Backs a RecyclerView of tune items, each shown as a label and a ProgressView that displays the
 * item's intensity. The adapter keeps its own copy of the items and one selected position, which
 * binding uses to highlight a row. A click moves the selection, tells the TuneFragment behind
 * itemClickListener and rebinds every row. Each item is one fifth of the screen width.
 */
package editor.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.brush.TuneItem;
import app.editor.contract.EditorView2;

import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public final class TuneAdapter extends RecyclerView.Adapter {

    public ArrayList<TuneItem> items;

    public Context context;
    /**
     * Index of the highlighted row. It is 0 at start and becomes -1 after a click on a holder that
     * is no longer in the adapter, in which case no row is highlighted.
     */
    public int selectedPosition;
    public OnItemClickListener itemClickListener;
    public int itemWidth;

    public LayoutInflater inflater;

    /**
     * colorStyle and iconStyleColor are read only when a holder is created, so changing them later
     * reaches newly created holders only.
     */
    public EditorView2.BackgroundStyle colorStyle;
    public int iconStyleColor;

    public TuneAdapter(Context context, List<TuneItem> items) {
        colorStyle = EditorView2.BackgroundStyle.DEFAULT;
        this.items = new ArrayList<>();
        selectedPosition = 0;
        this.context = context;
        this.items.clear();
        // Copies the element references into the adapter's own list, so later changes to the
        // caller's list are not seen.
        this.items.addAll(items);
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a width of 1080 pixels gives 1080 / 5 = 216 pixels per item, so five items
        // span the screen.
        itemWidth = displayMetrics.widthPixels / 5;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        TuneViewHolder holder = (TuneViewHolder) rawHolder;
        TuneItem item = items.get(position);
        holder.label.setText(item.nameId);
        if (position == selectedPosition) {
            holder.progressView.setSelect(true);
            holder.label.setTextColor(context.getResources().getColor(R.color.editor_colorDefaultText));
        } else {
            holder.progressView.setSelect(false);
            holder.label.setTextColor(context.getResources().getColor(R.color.editor_colorCategoryText));
        }
        holder.progressView.setResource(item.iconId);
        // item.intensity is a percent, read against a maximum of 100.
        holder.progressView.setMaxValue(100);
        holder.progressView.setProgressValue(item.intensity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.editor_tune_item, parent, false);
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = itemWidth;
        TuneViewHolder holder = new TuneViewHolder(v);
        return holder;
    }

    public final void setItems(List<TuneItem> items) {
        // A null argument keeps the current items. In either case only the selected row is
        // rebound, so other rows show new values only when they are bound again.
        if (this.items != null && items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyItemChanged(selectedPosition);
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public final class TuneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView label;
        public ProgressView progressView;

        public TuneViewHolder(View v) {
            super(v);
            this.label = v.findViewById(R.id.editor_categoryItemText);
            this.progressView = v.findViewById(R.id.editor_categoryItemIcon);
            v.setOnClickListener(this);
            if (colorStyle != EditorView2.BackgroundStyle.DEFAULT) {
                progressView.setCircleBgColor(context.getResources().getColor(R.color.editor_black_ten));
                progressView.setReverseProgressColor(context.getResources().getColor(R.color.editor_white_mode_icon_color));
                progressView.setStyleIconColor(iconStyleColor);
                progressView.setTypeStyle(colorStyle);
            }
        }

        @Override
        public final void onClick(View v) {
            int index = getAdapterPosition();
            // Assigned before the check, so a click that resolves to -1 clears the selection
            // instead of keeping the old one.
            selectedPosition = index;
            if (index != -1) {
                TuneItem item = items.get(index);
                // Assumes itemClickListener is a TuneFragment, since OnItemClickListener declares
                // no method to call.
                if (itemClickListener != null) {
                    ((TuneFragment) itemClickListener).selectTune(index, item);
                }
            }
            // Rebinds every row so the old highlight is removed and the new one is drawn.
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
    }
}

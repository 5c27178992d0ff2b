/*
 * Binds a keyed collection of layout pages to RecyclerView rows, each showing a thumbnail or,
 * without one, a name label, plus a highlighted background on the row whose position equals
 * selectedIndex. Rows are resolved by position through keyAt and then get, so row order follows
 * the collection's key order. A click stores the row in selectedIndex and passes the page and its
 * position to OnLayoutSelectedListener. The highlight is painted from selectedIndex whenever a row
 * is bound.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.R;

import app.layout.LayoutPageItem;
import app.shape2.LayoutPageCollection;

public final class CenterLayoutAdapter extends RecyclerView.Adapter {
    public RequestBuilder requestManager;
    public LayoutInflater inflater;
    /**
     * Row position drawn with the selected background; it starts at 0, so the first row is
     * highlighted before any click.
     */
    public int selectedIndex = 0;
    /**
     * Must be assigned before rows are bound or clicked; getItemCount reports 0 while it is null.
     */
    public LayoutPageCollection<LayoutPageItem> layouts;
    public OnLayoutSelectedListener listener;
    public int lastSelectedIndex = 0;
    /** The editor's primary colour, handed over with the pages by EditorObserver. */
    public int themeColor;

    /**
     * Thumbnails are loaded through the given request builder, so its options apply to every row;
     * the display width read here is not stored.
     */
    public CenterLayoutAdapter(Context context, RequestBuilder requestManager) {
        this.inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int itemWith = (metrics.widthPixels) / 5;
        this.requestManager = requestManager;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CenterLayoutViewHolder holder = (CenterLayoutViewHolder) viewHolder;
        // Position is mapped to the collection key first, then the page is fetched by that key
        // with null as the fallback, which skips the thumbnail step but still paints the
        // background.
        final int itemType = layouts.keyAt(position);
        LayoutPageItem layout = layouts.get(itemType,null);
        if (layout != null) {
            // The name label is hidden only when a thumbnail exists. Without one, the label is
            // shown and any earlier thumbnail is cleared.
            if (layout.getPreview() != null) {
                requestManager.load(layout.getPreview()).into(holder.icon);
                holder.name.setVisibility(View.GONE);
            } else {
                // Clearing through Glide cancels any pending request on this recycled view, so a
                // thumbnail from an earlier binding cannot arrive after the label is shown.
                Glide.with(holder.icon).clear(holder.icon);
                holder.icon.setImageDrawable(null);
                holder.name.setVisibility(View.VISIBLE);
            }
        }
        // Compared by position, not key, so the highlight stays on the same row index if the
        // collection changes.
        if (position == selectedIndex) {
            holder.container.setBackgroundResource(R.drawable.editor_layout_bg_select_shape);
        } else {
            holder.container.setBackgroundResource(R.drawable.editor_layout_bg_shape);
        }
        // Records the selection in force at this bind.
        lastSelectedIndex = selectedIndex;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.editor_fragment_layout_center_adapter, viewGroup, false);
        return new CenterLayoutViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        if (layouts != null) {
            return layouts.size();
        }
        return 0;
    }

    public final class CenterLayoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public AppCompatTextView name;
        public LinearLayoutCompat container;

        public CenterLayoutViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.editor_layout_center_icon);
            name = (AppCompatTextView) itemView.findViewById(R.id.editor_layout_center_name);
            container = (LinearLayoutCompat) itemView.findViewById(R.id.editor_layout_center_adapter);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // -1 is RecyclerView's NO_POSITION, returned when the row is no longer part of the
            // adapter data, so the click is dropped.
            int position = getAdapterPosition();
            if (position != -1) {
                selectedIndex = position;
                // Looks the page up the same way onBindViewHolder does, so the listener gets the
                // page shown in the clicked row.
                LayoutPageItem page = layouts.get(layouts.keyAt(position), null);
                if (listener != null) {
                    listener.onLayoutSelected(page,position);
                }
            }
        }
    }


    public interface OnLayoutSelectedListener {
        void onLayoutSelected(LayoutPageItem itemKey, int position);
    }
}

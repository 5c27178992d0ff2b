/*
 * Adapter for brush choices. Each cell is an image one sixth of the screen width, showing either
 * the normal or the alternate icon depending on mode, and marked selected when its position equals
 * selected. A click moves the selection, remembers it per mode in savedNormal or savedAlt, and
 * refreshes the old and new cells. It then writes the chosen index and brush type straight into
 * the EditorPanel listener, notifies that panel's brush listener, and turns off its toggle. Cells
 * are tinted only when backgroundStyle is not DEFAULT.
 */
package editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import java.util.List;

import app.editor.contract.EditorView2;
import editor.ui.EditorPanel;

public final class BrushAdapter extends RecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    public List<EditorPanel.BrushItem> brushEntries;
    public int itemWidth;
    public BrushAdapter.BrushSelectionListener listener;
    /**
     * Position of the highlighted brush. It starts at 0 and is compared with each bound position.
     */
    public int selected;
    public int lastSelected;
    /**
     * Last selected position for each mode, starting at 0 for normal and 2 for alternate. onClick
     * writes whichever one matches the current mode.
     */
    public int savedNormal;
    public int savedAlt;
    public boolean selectable;
    /**
     * 0 selects the normal icons. Any other value uses altIcon and stores clicks in savedAlt.
     */
    public int mode;
    public EditorView2.BackgroundStyle backgroundStyle;
    /**
     * Tint for unselected cells, read only when backgroundStyle is not DEFAULT. It is 0 until
     * assigned.
     */
    public int unselectedColor;

    public BrushAdapter(Context ctx, List<EditorPanel.BrushItem> entries) {
        this.selected = 0;
        this.savedNormal = 0;
        this.savedAlt = 2;
        this.selectable = true;
        this.backgroundStyle = EditorView2.BackgroundStyle.DEFAULT;
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)ctx.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        // Example: a display 1080 pixels wide gives cells 180 pixels wide.
        this.itemWidth = metrics.widthPixels / 6;
        this.mode = 0;
        this.brushEntries = entries;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder)viewHolder;
        if(position != -1) {
            ViewGroup.LayoutParams params;
            (params = holder.image.getLayoutParams()).width = this.itemWidth;
            holder.image.setLayoutParams(params);
            EditorPanel.BrushItem entry = this.brushEntries.get(position);
            if(this.mode == 0) {
                holder.image.setImageResource(entry.icon);
            } else {
                holder.image.setImageResource(entry.altIcon);
            }

            if(position == this.selected) {
                holder.image.setSelected(true);
                // Under DEFAULT style only the selected state marks the cell. Other styles tint it
                // with the theme color.
                if(this.backgroundStyle != EditorView2.BackgroundStyle.DEFAULT) {
                    holder.image.setColorFilter(this.context.getResources().getColor(R.color.editor_theme_color));
                }
            } else {
                holder.image.setSelected(false);
                if(this.backgroundStyle != EditorView2.BackgroundStyle.DEFAULT) {
                    holder.image.setColorFilter(this.unselectedColor);
                }
            }

        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.editor_adapter_brush_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.brushEntries != null ? this.brushEntries.size() : 0;
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.editor_adapter_brush_img);
            itemView.setOnClickListener(this);
            // Under a non-DEFAULT style any tint is cleared when the holder is created.
            // onBindViewHolder then sets the tint for each position.
            if(BrushAdapter.this.backgroundStyle != EditorView2.BackgroundStyle.DEFAULT) {
                this.image.clearColorFilter();
            }

        }

        @Override
        public final void onClick(View view) {
            int position;
            // The click is ignored when the holder is unbound (-1) or selection is turned off.
            if((position = this.getAdapterPosition()) != -1 && BrushAdapter.this.selectable) {
                BrushAdapter.this.lastSelected = BrushAdapter.this.selected;
                // Clicking the cell that is already selected changes nothing and notifies no one.
                if(BrushAdapter.this.lastSelected == position) {
                    return;
                }

                BrushAdapter.this.selected = position;
                if(BrushAdapter.this.mode == 0) {
                    BrushAdapter.this.savedNormal = position;
                } else {
                    BrushAdapter.this.savedAlt = position;
                }

                BrushAdapter.this.notifyItemChanged(position);
                // The old cell is refreshed only when lastSelected is not negative, which matters
                // when selected has been set below 0 from outside.
                if(BrushAdapter.this.lastSelected >= 0) {
                    BrushAdapter.this.notifyItemChanged(BrushAdapter.this.lastSelected);
                }

                // The listener is always the editor panel
                if(BrushAdapter.this.listener != null) {
                    EditorPanel panel;
                    (panel = (EditorPanel)BrushAdapter.this.listener).brushIndex = position;
                    // The type comes from panel.brushItems, not from brushEntries, at the clicked
                    // position. Example: clicking position 3 sets brushIndex to 3 and brushType to
                    // brushItems[3].type.
                    int type = panel.brushType = panel.brushItems.get(position).type;
                    if(panel.brushListener != null) {
                        // The brush listener receives the new type, the panel's current drawMode
                        // and the size bar's progress, so the brush size carries over to the new
                        // brush.
                        panel.brushListener.onBrushChanged(type, panel.drawMode, panel.sizeBar.getProgress());
                    }

                    panel.lastBrushType = panel.brushType;
                    // Picking a brush turns the toggle off if it was on and updates its look.
                    if(panel.toggleView.isSelected()) {
                        panel.toggleView.setSelected(false);
                        panel.updateToggleState(panel.toggleView, false);
                    }
                }
            }

        }
    }

    /**
     * Empty interface. onClick casts the listener to EditorPanel, so any other implementation
     * throws ClassCastException.
     */
    public interface BrushSelectionListener {
    }
}

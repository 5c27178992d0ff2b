/*
 * Adapter for the magic-brush list. Each cell shows the image resource stored in a DrawableSet's
 * count, with the width fixed to one fifth of the screen. Its background marks the selected cell,
 * and a small badge is chosen by the set's selectedIndex. In a colorMode other than DEFAULT, the
 * first three cells are tinted with filterColor. A click moves the selection and drives the
 * EditorPanel directly: it stores magicIndex, switches between the default and option layouts, and
 * has the panel apply the magic and show its options.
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

import app.brush.DrawableSet;
import app.editor.contract.EditorView2;
import editor.ui.EditorPanel;

public final class MagicAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public int itemWidth;
    public MagicAdapter.MagicSelectionListener listener;
    public List<DrawableSet> items;
    public int selected;
    public int previous;
    public boolean selectable;
    public EditorView2.BackgroundStyle colorMode;
    public int filterColor;

    public MagicAdapter(Context context, List<DrawableSet> entries) {
        this.selected = 0;
        this.selectable = true;
        this.colorMode = EditorView2.BackgroundStyle.DEFAULT;
        this.inflater = LayoutInflater.from(context);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        // Example: a display 1080 pixels wide gives cells 216 pixels wide. The width is applied
        // once per holder, in its constructor.
        this.itemWidth = metrics.widthPixels / 5;
        this.items = entries;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MagicAdapter.MagicViewHolder holder = (MagicAdapter.MagicViewHolder)viewHolder;
        if(position != -1) {
            holder.image.setImageResource(this.items.get(position).count);
            if(position == this.selected) {
                holder.image.setBackgroundResource(R.drawable.editor_brush_select_shape);
            } else if(this.colorMode != EditorView2.BackgroundStyle.DEFAULT) {
                holder.image.setBackgroundResource(R.drawable.editor_brush_defalut_white_shape);
            } else {
                holder.image.setBackgroundResource(R.drawable.editor_brush_defalut_shape);
            }

            int type;
            // Badge: 0 hides it, 1 shows the text icon, 2 shows the color icon. Any other value
            // leaves whatever badge the recycled view last had.
            if((type = this.items.get(position).selectedIndex) == 0) {
                holder.colorIcon.setVisibility(View.GONE);
            } else if(type == 1) {
                holder.colorIcon.setVisibility(View.VISIBLE);
                holder.colorIcon.setImageResource(R.mipmap.ic_magic_text);
            } else if(type == 2) {
                holder.colorIcon.setVisibility(View.VISIBLE);
                holder.colorIcon.setImageResource(R.mipmap.ic_magic_color);
            }

            if(this.colorMode != EditorView2.BackgroundStyle.DEFAULT) {
                // Only positions 0 to 2 are tinted, and later positions have any tint cleared.
                // Under DEFAULT the filter is left as it is.
                if(position < 3) {
                    holder.image.setColorFilter(this.filterColor);
                } else {
                    holder.image.clearColorFilter();
                }
            }

        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.editor_adapter_brush_magic_item, parent, false);
        return new MagicAdapter.MagicViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public final class MagicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ImageView colorIcon;

        public MagicViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.editor_adapter_brush_magic_img);
            this.colorIcon = itemView.findViewById(R.id.editor_adapter_magic_color);
            itemView.setOnClickListener(this);
            ViewGroup.LayoutParams params;
            (params = this.image.getLayoutParams()).width = MagicAdapter.this.itemWidth;
            this.image.setLayoutParams(params);
        }

        @Override
        public final void onClick(View view) {
            int position;
            if((position = this.getAdapterPosition()) != -1 && MagicAdapter.this.selectable) {
                MagicAdapter.this.previous = MagicAdapter.this.selected;
                // Clicking the same cell again refreshes nothing and tells the panel nothing.
                if(MagicAdapter.this.previous == position) {
                    return;
                }

                MagicAdapter.this.selected = position;
                MagicAdapter.this.notifyItemChanged(position);
                // Both the new and the old cell are rebound, so their backgrounds swap.
                MagicAdapter.this.notifyItemChanged(MagicAdapter.this.previous);
                // The listener is always the editor panel
                if(MagicAdapter.this.listener != null) {
                    EditorPanel panel;
                    (panel = (EditorPanel)MagicAdapter.this.listener).magicIndex = position;
                    // magicIndex has already been set by this point. The rest of the panel changes
                    // only when its magicItems list is not empty.
                    if(panel.magicItems != null && panel.magicItems.size() > 0) {
                        // Index 0 shows the default layout. Any other index shows the option
                        // layout.
                        if(panel.magicIndex == 0) {
                            panel.magicDefaultLayout.setVisibility(View.VISIBLE);
                            panel.magicOptionLayout.setVisibility(View.GONE);
                        } else {
                            panel.magicDefaultLayout.setVisibility(View.GONE);
                            panel.magicOptionLayout.setVisibility(View.VISIBLE);
                        }

                        panel.setDefaultMagicSelected(position == 0);
                        panel.applyMagic(position);
                        // The options shown depend on selectedIndex of the panel's own magicItems
                        // entry at this position.
                        panel.showMagicOptions(panel.magicItems.get(position).selectedIndex);
                        // Picking a magic brush turns the toggle off if it was on.
                        if(panel.toggleView.isSelected()) {
                            panel.toggleView.setSelected(false);
                            panel.updateToggleState(panel.toggleView, false);
                        }
                    }
                }
            }

        }
    }

    public interface MagicSelectionListener {
    }
}

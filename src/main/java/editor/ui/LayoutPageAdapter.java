/*
 * Shows layout thumbnails in a list where each item is one fifth of the screen wide. Images load
 * through a Glide request builder, and one item is tracked as selected. Items come from
 * layoutItems, a keyed collection: an adapter position becomes a key through keyAt, and the layout
 * is then fetched by that key. A click records the selection, hands the layout to the activity's
 * collage layer, stores the raw position as the activity's crop mode, and rebinds the old and new
 * items. layoutItems must be set before binding or clicking; while it is null getItemCount returns
 * 0.
 */
package editor.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.layer.CollageLayer;
import app.shape2.LayoutPageCollection;
import shape.ShapeLayout;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

public final class LayoutPageAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public int itemWidth;
    public int selectedIndex = 0;
    public int previousIndex = 0;
    public LayoutPageCollection<ShapeLayout> layoutItems;
    public RequestBuilder glideRequests;
    public PhotoEditorActivity.TranslationPanelHost listener;

    public LayoutPageAdapter(Context context, RequestBuilder glideRequests) {
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Integer division of the display width: a 1080 px display gives 216 px per item, so five
        // items fit across.
        itemWidth = outMetrics.widthPixels / 5;
        this.glideRequests = glideRequests;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem = inflater.inflate(R.layout.editor_fragment_layout_page_item, parent, false);
        // Overrides the width from the item XML so every cell uses the computed width.
        viewItem.getLayoutParams().width = itemWidth;
        return new ItemHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Position to key, then key to layout, with null when the key has no entry.
        int mapPosition = layoutItems.keyAt(position);
        ShapeLayout layout = layoutItems.get(mapPosition, null);
        // Without a layout or asset URL the holder is returned untouched, so neither its image nor
        // its selected state is updated.
        if (layout == null || layout.getAssetUrl() == null) {
            return;
        }
        glideRequests.load(layout.getAssetUrl()).into(itemHolder.thumbView);
        if (position == selectedIndex) {
            itemHolder.thumbView.setSelected(true);
        } else {
            itemHolder.thumbView.setSelected(false);
        }
        // Every bind copies the current selection here, so a later click notifies the position
        // that was selected when an item was last bound.
        previousIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        if (layoutItems != null) {
            return layoutItems.size();
        }
        return 0;
    }

    public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.editor_layoutItem);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder has no current adapter position, so the click is
            // dropped.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            selectedIndex = adapterPosition;
            int mapPos = layoutItems.keyAt(adapterPosition);
            ShapeLayout layout = layoutItems.get(mapPos, null);
            // The layout is applied only when a listener is set and the activity has a collage
            // layer; otherwise only the selection moves.
            if (listener != null) {
                // cropMode gets the raw adapter position, not the mapped one.
                PhotoEditorActivity activity = listener.activity;
                CollageLayer layer = activity.collageLayer;
                if (layer != null) {
                    activity.cropMode = adapterPosition;
                    layer.setShapeLayout(layout);
                }
            }
            // Both positions are rebound so the old item loses the selected state and the new one
            // gains it.
            notifyItemChanged(previousIndex);
            notifyItemChanged(selectedIndex);
        }
    }
}

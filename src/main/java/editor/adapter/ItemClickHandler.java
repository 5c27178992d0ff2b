/*
 * Routes a row click by the type given at construction: type 0 deletes the clicked entry from the
 * layer popup, any other type forwards the clicked position to a PositionListener. For type 0,
 * owner must be a LayerAdapter, holder a LayerAdapter.LayerViewHolder, and the adapter's listener
 * a LayerPopupWindow. Deletion removes the element from its owning layer, resets that layer, drops
 * the row from the popup's adapter, and then updates the popup's list height and merge controls.
 * For other types, owner must be a PositionListener and holder an AlbumViewHolder, otherwise the
 * casts throw.
 */
package editor.adapter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import album.AlbumViewHolder;
import app.brush.LayerItem;
import app.edit.Layer;
import app.editor.item.StickerElement;
import app.editor.item.TextElement;
import app.editor.layer.BrushLayer;
import app.editor.layer.EditorContext;
import app.editor.layer.StickerLayer;
import app.editor.layer.TextLayer;
import app.gallery.listener.PositionListener;
import editor.ui.LayerPopupWindow;

public final class ItemClickHandler implements View.OnClickListener {

    public final int type;
    public final Object owner;
    public final RecyclerView.ViewHolder holder;

    @Override
    public final void onClick(View view) {
        // Type 0 deletes a layer from the layer list; any other type forwards the click position.
        switch (this.type) {
            case 0: {
                LayerAdapter adapter = (LayerAdapter) this.owner;
                RecyclerView.ViewHolder viewHolder = (LayerAdapter.LayerViewHolder) this.holder;
                // Without a listener the click does nothing, so deletion needs a popup attached.
                LayerAdapter.LayerListener listener = adapter.listener;
                if (listener != null) {
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The item is read before any removal so that its layer and element still
                    // match the clicked row.
                    LayerItem item = adapter.layers.get(position);
                    final LayerPopupWindow popup = (LayerPopupWindow) listener;
                    if (popup.layerManager != null) {
                        Layer layer = item.layer;
                        // Each layer type removes its own element class, so the element cast must
                        // match the layer's type or a ClassCastException is thrown.
                        if (layer instanceof StickerLayer) {
                            EditorContext stickerLayer = (StickerLayer) layer;
                            stickerLayer.removeElement((StickerElement) item.element);
                            stickerLayer.reset();
                        } else if (layer instanceof BrushLayer) {
                            EditorContext brushLayer = (BrushLayer) layer;
                            brushLayer.removeElement((editor.brush.BrushLayer) item.element);
                            brushLayer.reset();
                        } else if (layer instanceof TextLayer) {
                            final TextLayer textLayer = (TextLayer) layer;
                            textLayer.removeElement((TextElement) item.element);
                            textLayer.reset();
                        }
                        final LayerAdapter layerAdapter = popup.adapter;
                        // The size check keeps remove(position) off an empty list;
                        // notifyItemRemoved animates the row out and the full refresh rebinds the
                        // rows that follow it.
                        if (layerAdapter.layers.size() > 0) {
                            layerAdapter.layers.remove(position);
                            layerAdapter.notifyItemRemoved(position);
                            layerAdapter.notifyDataSetChanged();
                        }
                        // Example: a popup sized for 6 rows whose list drops to 4 has listSize set
                        // to 4 and height switched to -2, which is LayoutParams.WRAP_CONTENT, so
                        // the list shrinks to its rows.
                        if (popup.layers.size() < 5 && popup.listSize > 5) {
                            popup.listSize = popup.layers.size();
                            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)popup.recyclerView.getLayoutParams();
                            layoutParams.height = -2;
                            popup.recyclerView.setLayoutParams(layoutParams);
                        }
                        // With no layers left, the merge label and icon take their inactive
                        // colours and the merge button is disabled.
                        if (popup.layers.size() == 0) {
                            final int color = popup.activity.getResources().getColor(R.color.editor_colorCategoryText);
                            popup.mergeText.setTextColor(color);
                            popup.mergeIcon.setColorFilter(popup.activity.getResources().getColor(R.color.editor_layer_merge_text_color));
                            popup.mergeButton.setEnabled(false);
                        }
                    }
                }
                return;
            }
            default: {
                PositionListener positionListener = (PositionListener) this.owner;
                RecyclerView.ViewHolder viewHolder = (AlbumViewHolder) this.holder;
                // The clicked view is passed on with the position so the listener can tell which
                // part of the row was touched.
                positionListener.onItemTouch(view, viewHolder.getAdapterPosition());
                return;
            }
        }
    }

    /**
     * The type chooses the switch branch in onClick and fixes how owner and holder are cast.
     */
    public ItemClickHandler(Object owner, RecyclerView.ViewHolder holder, int type) {
        this.type = type;
        this.owner = owner;
        this.holder = holder;
    }
}

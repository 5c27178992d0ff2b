/*
 * Toggles a layer's visibility from the eye control of a layer row, updating both the editor layer
 * and the row's stored flag. It needs the adapter's listener to be a LayerPopupWindow and writes
 * to that popup's adapter.
 */
package editor.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.R;

import app.brush.LayerItem;
import app.edit.Layer;
import app.editor.item.BaseElement;
import app.editor.layer.EditorContext;
import editor.ui.LayerPopupWindow;

public final class LayerVisibilityClickListener implements View.OnClickListener {

    public final LayerAdapter adapter;
    public final LayerAdapter.LayerViewHolder holder;

    @Override
    public final void onClick(final View view) {
        final LayerAdapter.LayerListener listener = adapter.listener;
        if (listener == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        // The flag is read before the change so the layer and the stored row flag both receive its
        // negation.
        final boolean visible = adapter.layers.get(holder.getAdapterPosition()).visible;
        final LayerItem layerItem = adapter.layers.get(holder.getAdapterPosition());
        final int position = holder.getAdapterPosition();
        final LayerPopupWindow layerPopupWindow = (LayerPopupWindow)listener;
        final Layer layer = layerItem.layer;
        ((EditorContext)layer).setVisible(!visible);
        ((BaseElement)layerItem.element).setState(16);
        layer.reset();
        final LayerAdapter layerAdapter = layerPopupWindow.adapter;
        layerAdapter.layers.get(position).visible = !visible;
        // The eye view id is passed as a payload, so the row can update only its eye icon instead
        // of a full rebind.
        layerAdapter.notifyItemChanged(position, R.id.editor_adapter_layer_eye);
    }

    public LayerVisibilityClickListener(LayerAdapter adapter, LayerAdapter.LayerViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}

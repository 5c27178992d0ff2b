/*
 * Shows the layers of a LayerList as rows of a RecyclerView and keeps the rows in step with it.
 * The adapter registers itself as the list's listener, so the list's callbacks turn into matching
 * notify calls. A tap on a row's text asks the LayerList to update the visibility at that row's
 * position.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.Layer;
import app.edit.LayerList;

public final class LayerHistoryAdapter extends RecyclerView.Adapter implements LayerList.LayerListener {
    public final LayoutInflater inflater;
    public final LayerList layerManager;

    public LayerHistoryAdapter(Context context, LayerList layerList) {
        this.inflater = LayoutInflater.from(context);
        context.getResources();
        this.layerManager = layerList;
        // Registered here so LayerList can call the listener methods below whenever it reports a
        // change.
        layerList.listeners.add(this);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new HistoryItemHolder(this.inflater.inflate(R.layout.editor_layer_history_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        HistoryItemHolder historyItemHolder = (HistoryItemHolder) viewHolder;
        Layer layer = this.layerManager.get(position);
        // The row's text comes from layer.getHeight() and its check state from layer.getWidth().
        historyItemHolder.textView.setText(layer.getHeight());
        int width = layer.getWidth();
        // Width 4 shows checked, 8 shows selected and 0 clears both; any other non-zero value
        // returns early and leaves whatever state the recycled row already had.
        if (width != 0) {
            if (width == 4) {
                historyItemHolder.textView.setChecked(true);
                historyItemHolder.textView.setSelected(false);
            } else if (width == 8) {
                historyItemHolder.textView.setChecked(false);
                historyItemHolder.textView.setSelected(true);
            }
            return;
        }
        historyItemHolder.textView.setSelected(false);
        historyItemHolder.textView.setChecked(false);
    }

    @Override
    public final int getItemCount() {
        return this.layerManager.size();
    }

    /**
     * Each callback passes LayerList's positions straight to the matching RecyclerView
     * notification, so the list's indices must match adapter positions.
     */
    @Override
    public final void onLayerMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public final void onLayerRemoved(int position) {
        notifyItemRemoved(position);
    }

    @Override
    public final void onVisibilityChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public final void onChanged() {
        notifyDataSetChanged();
    }

    @Override
    public final void onLayerAdded(int position) {
        notifyItemInserted(position);
    }

    public final class HistoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatCheckedTextView textView;
        public ImageButton deleteButton;

        public HistoryItemHolder(View view) {
            super(view);
            this.textView = (AppCompatCheckedTextView) view.findViewById(R.id.editor_layerHistoryItemText);
            this.deleteButton = (ImageButton) view.findViewById(R.id.editor_layerHistoryItemDelete);
            this.textView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned while the row is not bound to a position,
            // for example during its removal; such taps are ignored.
            if (position != -1 && view.getId() == R.id.editor_layerHistoryItemText) {
                layerManager.updateVisibility(position);
            }
        }
    }
}

/*
 * Drives drag and swipe gestures on the layer list, whose rows map one to one onto the activity's
 * current LayerList. Dragging up or down reorders layers in that list and tells its listeners,
 * except that layers of type 1 or 2 neither move nor let others take their place. A swipe does not
 * remove the row: drawing of swipes is skipped and the row's delete button is toggled instead.
 * When a gesture ends, layer visibility is refreshed for the active index.
 */
package com.fenvaro.lib.photos.editor;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.Layer;
import app.edit.LayerList;

/**
 * @ClassName EditorItemTouchCallback
 */
public final class EditorItemTouchCallback extends ItemTouchHelper.Callback {
    public final PhotoEditorActivity activity;

    public EditorItemTouchCallback(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions can be -1 (RecyclerView.NO_POSITION) while the adapter is updating, which the
        // bounds check below catches.
        final int sourcePosition = source.getAdapterPosition();
        final int targetPosition = target.getAdapterPosition();
        LayerList layerList = activity.currentItem;
        // A negative or too-large position would make the get calls throw, so the move is refused
        // here and the checks must stay before the get calls.
        if (sourcePosition < 0 || targetPosition < 0
                || sourcePosition >= layerList.size() || targetPosition >= layerList.size()) {
            return false;
        }
        Layer sourceLayer = layerList.get(sourcePosition);
        Layer targetLayer = layerList.get(targetPosition);
        boolean moved = true;
        // Layers of type 1 or 2 keep their place and cannot be swapped
        if (sourceLayer.getType() != 1 && sourceLayer.getType() != 2
                && targetLayer.getType() != 1 && targetLayer.getType() != 2) {
            // The layer is removed and then inserted: with layers A,B,C,D, moving 1 to 3 gives
            // A,C,D,B.
            Layer layer = (Layer) layerList.layers.remove(sourcePosition);
            layerList.layers.add(targetPosition, layer);
            // The list is edited through its raw layers field, so listeners are told by hand, with
            // the original source and target indices.
            for (LayerList.LayerListener listener : (ArrayList<LayerList.LayerListener>) layerList.listeners) {
                listener.onLayerMoved(sourcePosition, targetPosition);
            }
        } else {
            moved = false;
        }
        return moved;
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Skipping super for swipes keeps the row from sliding with the finger.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (viewHolder instanceof LayerHistoryAdapter.HistoryItemHolder) {
            final LayerHistoryAdapter.HistoryItemHolder holder = (LayerHistoryAdapter.HistoryItemHolder) viewHolder;
            if (holder.deleteButton.getVisibility() == View.VISIBLE) {
                holder.deleteButton.setVisibility(View.GONE);
            }else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int newState) {
        // SCROLL_STATE_IDLE and ItemTouchHelper.ACTION_STATE_IDLE are both 0, so this runs when a
        // drag or swipe is released.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            LayerList layerList = activity.currentItem;
            layerList.updateVisibility(layerList.activeIndex);
        }
    }
}

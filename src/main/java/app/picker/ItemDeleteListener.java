/*
 * Handles the delete button of one time-slot cell. It looks up the item at the holder's current
 * adapter position, and only when that item holds media does it report the media to the adapter's
 * callback. It then clears the media from the item and reselects the same position so the cell is
 * redrawn.
 */
package app.picker;

import android.view.View;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import model.selected.SelectedItem;

public final class ItemDeleteListener implements View.OnClickListener {
    public final SelectedTimeAdapter adapter;
    public final SelectedTimeAdapter.TimeItemHolder holder;

    public ItemDeleteListener(SelectedTimeAdapter selectedTimeAdapter, SelectedTimeAdapter.TimeItemHolder timeItemHolder) {
        this.adapter = selectedTimeAdapter;
        this.holder = timeItemHolder;
    }

    @Override
    public final void onClick(View view) {
        SelectedItem selectedItem = adapter.getItemAt(holder.getAdapterPosition());
        if (selectedItem != null) {
            MediaItem mediaItem = selectedItem.getMediaItem();
            if (mediaItem != null) {
                SelectedTimeAdapter.SelectionCallback callback = adapter.callback;
                holder.getAdapterPosition();
                callback.onMediaClicked(mediaItem);
                // The media is cleared only after the callback has received it, and before the
                // reselect, so the redrawn cell shows no media.
                selectedItem.setMediaItem(null);
                adapter.selectPosition(holder.getAdapterPosition());
            }
        }
    }
}

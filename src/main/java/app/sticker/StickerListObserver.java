/*
 * Feeds each non-null query result into a StickerItemAdapter, sets the cell size from the list
 * width and redraws the whole list.
 */
package app.sticker;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.adapter.StickerItemAdapter;

import java.util.List;

public final class StickerListObserver implements Observer {

    public final RecyclerView recyclerView;

    public final StickerItemAdapter adapter;

    public StickerListObserver(RecyclerView recyclerView, StickerItemAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    @Override
    public void onChanged(Object object) {
        List list = (List) object;
        if (list != null) {
            int w = recyclerView.getWidth();
            // The cell size is a fifth of the current width: a 1080 px list gives 216 px. Before
            // the first layout the width is 0, so the size is 0.
            int size = w / 5;
            adapter.itemSize = size;
            adapter.items = list;
            adapter.notifyDataSetChanged();
        }
    }
}

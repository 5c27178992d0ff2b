/*
 * Rebuilds the owner's thumbnail list each time the observed list of mask layouts changes. Items
 * of type 2 whose local file is gone are reset to type 1 with zero progress and state, and each is
 * handed to a worker thread that stores it again. The owner's list is then refilled with a leading
 * placeholder followed by the items of type 0 or 2. It is copied into the thumbnail adapter, and a
 * selection is chosen and scrolled into view.
 */
package editor.ui;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.database.entity.MaskLayout;

import java.io.File;
import java.util.List;

public final class ItemsObserver implements Observer<List<MaskLayout>> {
    public final FreeBackgroundFragment2 owner;

    @Override
    public final void onChanged(List<MaskLayout> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                MaskLayout item = items.get(i);
                // Only type-2 items that have a path whose file no longer exists get past this
                // test.
                if (item.freeType != 2 || TextUtils.isEmpty(item.localPath) || new File(item.localPath).exists()) {
                    continue;
                }
                item.freeType = 1;
                item.downloadState = 0;
                item.progress = 0;
                items.set(i, item);
                // One thread per reset item, so storage work stays off the observer's thread.
                new Thread(new PendingItemRunnable(this, item)).start();
            }

            owner.items.clear();
            // The placeholder sits at index 0, so every real item's position in owner.items is one
            // higher than its place among the kept items.
            owner.items.add(0, new MaskLayout(-1L, "free_background", ""));
            for (MaskLayout item : items) {
                if (item.freeType == 0 || item.freeType == 2) {
                    owner.items.add(item);
                }
            }
            if (owner.items != null) {
                owner.thumbAdapter.items.clear();
                owner.thumbAdapter.items.addAll(owner.items);
                owner.thumbAdapter.notifyDataSetChanged();
            }

            // A pending lastPath applies only while the selection is still 0 and color mode is
            // off. It is cleared afterwards, so later updates take the other branch.
            if (owner.selectedPosition == 0 && !owner.showColor && !TextUtils.isEmpty(owner.lastPath)) {
                owner.selectedPosition = owner.findPathIndex(owner.lastPath);
                owner.thumbAdapter.setSelectedPosition(owner.selectedPosition);
                owner.lastPath = null;
            } else if (!owner.customImage) {
                if (owner.showColor) {
                    owner.selectedPosition = 0;
                } else {
                    owner.selectedPosition = owner.findPathIndex(owner.freePath);
                }
                owner.thumbAdapter.setSelectedPosition(owner.selectedPosition);
                owner.setColorLayoutVisible(owner.showColor);
            }
            // Scrolls only when the index falls inside the rebuilt list.
            if (owner.selectedPosition >= 0 && owner.selectedPosition < owner.items.size()) {
                owner.thumbRecycler.smoothScrollToPosition(owner.selectedPosition);
            }
        }
    }

    public ItemsObserver(FreeBackgroundFragment2 fragment) {
        this.owner = fragment;
    }
}

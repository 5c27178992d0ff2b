/*
 * Follows one download work and keeps the sticker at a fixed index of StickerShopFragment2 in step
 * with it, then redraws that row. A success marks the sticker downloaded with 100, a running work
 * copies its reported progress, and a failure resets the sticker and shows a toast. The fragment's
 * downloadProgress field holds the value of the latest update.
 */
package app.sticker;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.database.entity.WatermarkLayout;

public final class DownloadStateObserver3 implements Observer<WorkInfo> {

    public final StickerShopFragment2 fragment;
    /**
     * The index into fragment.stickers is fixed at construction, and the sticker is read at that
     * index on every change.
     */
    public final int position;

    public DownloadStateObserver3(StickerShopFragment2 fragmen, int position) {
        this.fragment = fragmen;
        this.position = position;
    }

    @Override
    public final void onChanged(WorkInfo wi) {
        Data data2 = wi != null ? wi.getProgress() : null;
        if (data2 != null &&
                fragment.stickers != null &&
                position < fragment.stickers.size()) {

            WatermarkLayout sticker = (WatermarkLayout) fragment.stickers.get(position);

            // Other states, such as ENQUEUED, keep the sticker's current progress, because this
            // value is written back unchanged.
            fragment.downloadProgress = sticker.progress;
            if (wi.getState() == WorkInfo.State.SUCCEEDED) {
                fragment.downloadProgress = 100;
                sticker.downloadState = 2;
            } else if (wi.getState() == WorkInfo.State.RUNNING) {
                fragment.downloadProgress = data2.getInt("key-download-progress", 0);
                sticker.downloadState = 1;
            } else if (wi.getState() == WorkInfo.State.FAILED) {
                sticker.splicingType = 1;
                sticker.progress = 0;
                sticker.downloadState = 0;

                fragment.downloadProgress = 0;

                Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
            }

            // Every branch ends here: SUCCEEDED writes 100 into the sticker and FAILED writes 0.
            sticker.progress = fragment.downloadProgress;
            fragment.adapter.refreshItem(sticker, position);

        }
    }
}

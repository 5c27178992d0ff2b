/*
 * Maps the state of one WorkManager job onto the sticker at a fixed list position. On success it
 * sets progress 100 and downloadState 2. While running it copies the reported progress and sets
 * downloadState 1, and on failure it shows a toast. The fragment's progress field carries the
 * value through these steps before it is written back to the sticker and the adapter row is
 * refreshed.
 */
package app.sticker;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.database.entity.MaskLayout;

import java.util.ArrayList;

public final class DownloadStateObserver implements Observer {

    public final StickerShopFragment fragment;

    public final int position;

    public DownloadStateObserver(StickerShopFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onChanged(Object object) {
        WorkInfo workInfo = (WorkInfo) object;
        Data outputData = workInfo != null ? workInfo.getProgress() : null;
        if (outputData != null) {
            ArrayList<MaskLayout> walls = fragment.stickers;
            // Only the upper bound is checked, because the list may have been refilled with fewer
            // items since this observer was created.
            if (walls != null && position < walls.size()) {
                MaskLayout sticker = fragment.stickers.get(position);
                // Starting from the sticker's own progress means a failed or other state leaves
                // that progress unchanged.
                fragment.progress = sticker.progress;
                WorkInfo.State state = workInfo.getState();
                if (state == WorkInfo.State.SUCCEEDED) {

                    fragment.progress = 100;
                    sticker.downloadState = 2;

                } else if (state == WorkInfo.State.RUNNING) {

                    fragment.progress = outputData.getInt("key-download-progress", 0);
                    sticker.downloadState = 1;

                } else if (state == WorkInfo.State.FAILED) {

                    Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                }

                sticker.progress = fragment.progress;
                fragment.adapter.updateProgress(sticker, position);
            }
        }
    }
}

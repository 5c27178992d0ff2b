/*
 * Tracks the download of one item, held at a fixed index into PosterShopFragment.stickers. Each
 * WorkInfo state is mapped onto that item and onto the fragment's shared downloadProgress field: 2
 * marks success, 1 running and 0 failure. The row is then redrawn through the adapter.
 */
package app.sticker;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.database.entity.BackgroundLayout;

public final class DownloadStateObserver2 implements Observer {
    public final PosterShopFragment fragment;
    public final int position;

    public DownloadStateObserver2(PosterShopFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onChanged(Object o1) {
        WorkInfo workInfo = (WorkInfo) o1;
        Data data = workInfo != null ? workInfo.getProgress() : null;
        // The bounds check guards against a list that has shrunk since this observer was made. The
        // index is not looked up again if items have moved.
        if (data != null && fragment.stickers != null && position < fragment.stickers.size()) {
            BackgroundLayout sticker = (BackgroundLayout) fragment.stickers.get(position);
            // Seeded from the item, so states other than the three handled below, such as
            // ENQUEUED, write the item's last known progress back unchanged at the end.
            fragment.downloadProgress = sticker.progress;
            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                fragment.downloadProgress = 100;
                sticker.downloadState = 2;
            } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                int downloadProgress = data.getInt("key-download-progress", 0);
                fragment.downloadProgress = downloadProgress;
                sticker.downloadState = 1;
            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                // A failure returns the item to posterType 1, the same not-downloaded state that
                // StickerLoadTask uses when a downloaded file has vanished.
                sticker.posterType = 1;
                sticker.progress = 0;
                sticker.downloadState = 0;
                fragment.downloadProgress = 0;
                Toast.makeText(fragment.getActivity(), "Download failed " , Toast.LENGTH_SHORT).show();
            }
            sticker.progress = fragment.downloadProgress;
            fragment.adapter.updateItem(sticker, position);
        }
    }
}

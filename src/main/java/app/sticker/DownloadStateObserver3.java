package app.sticker;

import android.widget.Toast;

import androidx.lifecycle.Observer;

import app.database.entity.WatermarkLayout;
import app.workmanager.DownloadWorkInfo;

/**
 * Tracks one download for a fixed list position. It maps the work state onto the sticker's offsetY
 * and offsetX.
 */
public final class DownloadStateObserver3 implements Observer<DownloadWorkInfo> {

    public final StickerShopFragment2 fragment;
    public final int position;

    public DownloadStateObserver3(StickerShopFragment2 fragmen, int position) {
        this.fragment = fragmen;
        this.position = position;
    }

    @Override
    public final void onChanged(DownloadWorkInfo wi) {
        androidx.work.b_2 data2 = wi.outputData;
        // Positions past the end of the list are ignored.
        if (data2 != null &&
                fragment.stickers != null &&
                position < fragment.stickers.size()) {

            WatermarkLayout sticker = (WatermarkLayout) fragment.stickers.get(position);

            // Other states (such as queued) keep the sticker's current progress.
            fragment.downloadProgress = sticker.progress;
            if (wi.state == DownloadWorkInfo.State.SUCCEEDED) {
                fragment.downloadProgress = 100;
                sticker.downloadState = 2;
            } else if (wi.state == DownloadWorkInfo.State.RUNNING) {
                fragment.downloadProgress = data2.b("key-download-progress");
                sticker.downloadState = 1;
            } else if (wi.state == DownloadWorkInfo.State.FAILED) {
                // Failure returns the sticker to "not downloaded" with zero progress, the same
                // reset used when a file is missing.
                sticker.splicingType = 1;
                sticker.progress = 0;
                sticker.downloadState = 0;

                fragment.downloadProgress = 0;

                Toast.makeText(fragment.A0(), "Download failed ", Toast.LENGTH_SHORT).show();
            }

            sticker.progress = fragment.downloadProgress;
            fragment.adapter.refreshItem(sticker, position);

        }
    }
}

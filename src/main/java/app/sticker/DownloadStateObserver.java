package app.sticker;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;

import app.database.entity.LayoutItem;
import app.work.DownloadWorkInfo;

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
        DownloadWorkInfo workInfo = (DownloadWorkInfo) object;
        Data outputData = workInfo.outputData;
        if (outputData != null) {
            ArrayList<LayoutItem> walls = fragment.stickers;
            // The caller must pass a non-negative position. Positions past the end of the list are
            // ignored.
            if (walls != null && position < walls.size()) {
                LayoutItem sticker = fragment.stickers.get(position);
                // Starting from the stored progress keeps it unchanged for states that set nothing
                // below.
                fragment.progress = sticker.progress;
                DownloadWorkInfo.State state = workInfo.state;
                if (state == DownloadWorkInfo.State.SUCCEEDED) {

                    fragment.progress = 100;
                    // offsetY 2 marks the item as finished and 1 as downloading. FAILED leaves
                    // offsetY unchanged.
                    sticker.downloadState = 2;

                } else if (state == DownloadWorkInfo.State.RUNNING) {

                    fragment.progress = outputData.b("key-download-progress");
                    sticker.downloadState = 1;

                } else if (state == DownloadWorkInfo.State.FAILED) {

                    Toast.makeText(fragment.A0(), "Download failed ", Toast.LENGTH_SHORT).show();
                }

                sticker.progress = fragment.progress;
                // The adapter must already be set when work updates arrive.
                fragment.adapter.updateProgress(sticker, position);
            }
        }
    }
}

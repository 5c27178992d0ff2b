/*
 * Applies WorkManager progress reports to the poster grid of a PosterShopFragment. From the work
 * infos for one tag, it takes the first RUNNING one and reads its percentage and group name from
 * the progress Data. It then finds the first item in fragment.stickers whose fileName equals that
 * name, stores the percentage in the item's progress and asks the adapter to redraw only that row.
 * StickerLoadTask registers one instance for each item that is still downloading.
 */
package app.sticker;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.database.entity.BackgroundLayout;

import java.util.ArrayList;
import java.util.List;

public final class DownloadProgressObserver implements Observer {
    public final PosterShopFragment fragment;

    public DownloadProgressObserver(PosterShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o1) {
        List<WorkInfo> infoList = (List<WorkInfo>) o1;
        if (infoList != null && infoList.size() > 0) {
            WorkInfo workInfo = null;
            for (int i = 0, size = infoList.size(); i < size; i++) {
                WorkInfo info = infoList.get(i);
                if (info.getState() == WorkInfo.State.RUNNING) {
                    workInfo = info;
                    break;
                }
            }
            // A list holding only queued, finished or failed work leaves the grid untouched.
            if (workInfo == null)
                return;

            Data data = workInfo.getProgress();
            // Reads as 0 while the worker has not yet published a percentage.
            int downloadProgress = data.getInt("key-download-progress", 0);
            String category = data.getString("key-download-group-name");

            int pos = -1;

            ArrayList stickers = fragment.stickers;
            // An empty or missing group name skips the search, so pos stays -1.
            if (stickers != null && stickers.size() > 0 && !TextUtils.isEmpty(category)) {
                for (int i = 0; i < stickers.size(); i++) {
                    BackgroundLayout sticker = (BackgroundLayout) stickers.get(i);
                    if (category.equals(sticker.fileName)) {
                        pos = i;
                        break;
                    }
                }
            }

            // pos stays -1 when no item matches, for example after the list was reloaded for
            // another group, and then nothing is updated.
            if (pos != -1) {
                if (fragment.adapter != null) {
                    BackgroundLayout sticker = (BackgroundLayout) fragment.stickers.get(pos);
                    sticker.progress = downloadProgress;
                    fragment.adapter.updateItem(sticker, pos);
                }
            }
        }
    }
}

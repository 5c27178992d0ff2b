/*
 * Takes the WorkInfo list for one download tag and copies the progress of its first running work
 * onto the matching sticker of StickerShopFragment2, then asks the adapter to redraw that one row.
 * The fragment's sticker observer registers it for each sticker whose downloadState is 1.
 */
package app.sticker;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import java.util.List;

import app.database.entity.WatermarkLayout;

public final class DownloadProgressObserver2 implements Observer {

    public final StickerShopFragment2 fragment;

    public DownloadProgressObserver2(StickerShopFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object data) {
        // The cast expects a List<WorkInfo>, which is what getWorkInfosByTagLiveData delivers.
        List<WorkInfo> list = (List<WorkInfo>) data;
        if (list != null && list.size() > 0) {
            WorkInfo wi = null;
            for (int i = 0, size = list.size(); i < size; ++i) {
                WorkInfo t = list.get(i);
                if (t.getState() == WorkInfo.State.RUNNING) {
                    wi = t;
                    break;
                }
            }

            // When no work is running, for example when all of it has succeeded or is still
            // enqueued, nothing changes.
            if (null == wi) {
                return;
            }

            Data data2 = wi.getProgress();
            // A missing progress key reads as 0, and the sticker's file name is read from the same
            // progress data.
            int progress = data2.getInt("key-download-progress", 0);
            String groupName = data2.getString("key-download-group-name");

            int position = -1;
            // The sticker is found by the name of the file the work downloads. The first match
            // wins. A missing name leaves position at -1, so nothing is refreshed.
            if (fragment.stickers != null && fragment.stickers.size() > 0 &&
                    !TextUtils.isEmpty(groupName)) {
                for (int i = 0; i < fragment.stickers.size(); ++i) {
                    WatermarkLayout sticker = (WatermarkLayout) fragment.stickers.get(i);
                    if (groupName.equals(sticker.fileName)) {
                        position = i;
                        break;
                    }
                }
            }

            if (position != -1 && fragment.adapter != null) {
                WatermarkLayout sticker = (WatermarkLayout) fragment.stickers.get(position);
                // The progress is stored on the sticker before refreshItem so that the redraw
                // shows it.
                sticker.progress = progress;
                fragment.adapter.refreshItem(sticker, position);
            }
        }
    }
}

/*
 * Passes download progress from WorkManager to the sticker shop list. onChanged picks the first
 * RUNNING work info and reads its progress percentage and group name. It then finds the sticker in
 * the fragment's stickers list whose fileName equals that name, stores the progress on it and asks
 * the adapter to redraw that row. An update is dropped when no work is running, the group name is
 * empty or no sticker matches.
 */
package app.sticker;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

import app.database.entity.MaskLayout;

import java.util.ArrayList;
import java.util.List;

public final class DownloadObserver implements Observer {

    public final StickerShopFragment fragment;

    public DownloadObserver(StickerShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object object) {
        // The unchecked cast relies on the observed LiveData carrying a list of WorkInfo, as a tag
        // query returns.
        List<WorkInfo> workInfos = (List<WorkInfo>) object;
        if (workInfos != null && workInfos.size() > 0) {
            WorkInfo workInfo = null;
            int size = workInfos.size();
            for (int i = 0; i < size; i++) {
                WorkInfo it = workInfos.get(i);
                if (it.getState() == WorkInfo.State.RUNNING) {
                    workInfo = it;
                    break;
                }
            }

            // Only running work carries progress worth showing, so work in any other state is
            // ignored.
            if (workInfo == null) {
                return;
            }

            Data outputData = workInfo.getProgress();
            // Progress and group name come from the running work's progress data.
            int progress = outputData.getInt("key-download-progress", 0);
            String groupName = outputData.getString("key-download-group-name");

            StickerShopFragment fragment = DownloadObserver.this.fragment;
            ArrayList<MaskLayout> stickers = fragment.stickers;
            int position = -1;

            if (stickers != null && stickers.size() > 0) {
                if (!TextUtils.isEmpty(groupName)) {
                    for (int i = 0; i < fragment.stickers.size(); i++) {
                        // The group name is matched against sticker.fileName. The first match wins,
                        // and an empty name matches nothing.
                        if (groupName.equals(fragment.stickers.get(i).fileName)) {
                            position = i;
                            break;
                        }
                    }
                }
            }

            // -1 means no sticker matched. The adapter is also checked, because the fragment
            // assigns it only in onViewCreated.
            if (position != -1) {
                if (fragment.adapter != null) {
                    MaskLayout sticker = fragment.stickers.get(position);
                    sticker.progress = progress;
                    fragment.adapter.updateProgress(sticker, position);
                }
            }
        }
    }
}

/*
 * Drives the download bar of a ShopDetailFragment from WorkInfo updates. RUNNING copies the
 * worker's percentage into downloadPercent and the bar. SUCCEEDED sets 100, clears isDownloading,
 * marks the item downloaded and applies it. FAILED resets to 0, clears isDownloading, marks the
 * item not downloaded and shows a toast.
 */
package app.sticker;

import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

public final class DownloadWorkObserver implements Observer {

    public final ShopDetailFragment fragment;

    public DownloadWorkObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o1) {
        WorkInfo workInfo = (WorkInfo) o1;
        if (workInfo == null) {
            return;
        }
        Data data = workInfo.getProgress();
        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
            {
                // The percentage and label are written before updateDownloadState and
                // applySticker, so the bar shows 100% even if applying fails.
                fragment.downloadPercent = 100;
                fragment.isDownloading = false;

                fragment.downloadProgress.setProgress(fragment.downloadPercent);
                fragment.downloadProgress.setText(fragment.downloadPercent + "%");

                ShopDetailFragment.updateDownloadState(fragment, true);

                // A NullPointerException from applySticker is logged rather than thrown out of the
                // LiveData callback, so the success state set above stays in place.
                try {
                    fragment.applySticker();
                } catch (NullPointerException e) {
                    Log.e("ShopDetailFragment", "" + e);
                }
            }
        } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
            // Reads as 0 if the worker has not yet reported a percentage.
            fragment.downloadPercent = data.getInt("key-download-progress", 0);
            fragment.downloadProgress.setProgress(fragment.downloadPercent);
            fragment.downloadProgress.setText(fragment.downloadPercent + "%");
        } else if (workInfo.getState() == WorkInfo.State.FAILED) {
            fragment.downloadPercent = 0;
            fragment.isDownloading = false;

            fragment.downloadProgress.setProgress(fragment.downloadPercent);
            fragment.downloadProgress.setText(fragment.downloadPercent + "%");

            ShopDetailFragment.updateDownloadState(fragment, false);

            Toast.makeText(fragment.getActivity(), "Download failed " , Toast.LENGTH_SHORT).show();
        }
    }
}

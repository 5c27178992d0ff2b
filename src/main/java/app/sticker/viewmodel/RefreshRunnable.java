package app.sticker.viewmodel;

import java.util.ArrayList;

/**
 * Posted by UpdateHandler after every change, so it runs on mainHandler's looper, not the update
 * thread.
 */
public final class RefreshRunnable implements Runnable {
    public final StickerViewModel viewModel;

    public RefreshRunnable(StickerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void run() {
        StickerViewModel model1 = viewModel;
        // Observers get copies taken under the lock, as the update thread keeps changing the lists.
        synchronized (model1.lock) {
            model1.groupsLiveData.setValue(new ArrayList<>(model1.activeStickers));
            StickerViewModel model2 = viewModel;
            model2.groupIdsLiveData.setValue(new ArrayList<>(model2.pendingRemovalIds));
        }
    }
}

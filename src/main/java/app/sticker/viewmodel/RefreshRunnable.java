package app.sticker.viewmodel;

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
        model1.groupsLiveData.setValue(model1.activeStickers);
        StickerViewModel model2 = viewModel;
        model2.groupIdsLiveData.setValue(model2.pendingRemovalIds);
    }
}

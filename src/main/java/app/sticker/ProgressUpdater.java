/*
 * Shows a download percentage on the fragment's progress view, as the bar and as text such as
 * "42%", once posted to that view. It then records the value as the fragment's lastProgress.
 */
package app.sticker;

public final class ProgressUpdater implements Runnable {
    public final StickerDetailFragment observer;
    public final int progress;

    @Override
    public final void run() {
        observer.progressView.setProgress(progress);
        final StringBuilder builder = new StringBuilder();
        builder.append(progress);
        builder.append('%');
        observer.progressView.setText(builder.toString());
        observer.lastProgress = progress;
    }

    public ProgressUpdater(StickerDetailFragment stickerDetailFragment, int i) {
        this.observer = stickerDetailFragment;
        this.progress = i;
    }
}

/*
 * Runs on a worker thread and passes one mask layout to the owning fragment's downloader for
 * insertion. It does nothing when the fragment has no downloader.
 */
package editor.ui;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.MaskLayout;

public final class PendingItemRunnable implements Runnable {
    public final ItemsObserver owner;
    public final MaskLayout item;

    @Override
    public final void run() {
        StickerRepository downloader = this.owner.owner.downloader;
        if (downloader != null) {
            ((MaterialDaoImpl) downloader).insertFreeSticker(item);
        }
    }

    public PendingItemRunnable(ItemsObserver owner, MaskLayout layout) {
        this.owner = owner;
        this.item = layout;
    }
}

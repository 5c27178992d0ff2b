/*
 * Runnable that StickerShopFragment starts on its own thread to store a sticker whose downloaded
 * file has gone missing, using the repository's updateFreeSticker.
 */
package app.sticker;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.LayoutItem;
import app.database.entity.MaskLayout;

public final class StickerDownloadTask implements Runnable {

    public final StickerShopFragment owner;

    public final LayoutItem sticker;

    public StickerDownloadTask(StickerShopFragment owner, LayoutItem sticker) {
        this.owner = owner;
        this.sticker = sticker;
    }

    @Override
    public void run() {
        // If the fragment has no repository yet, the update is skipped rather than retried.
        StickerRepository repository = owner.stickerRepository;
        if (repository != null) {
            ((MaterialDaoImpl) repository).updateFreeSticker((MaskLayout) sticker);
        }
    }
}

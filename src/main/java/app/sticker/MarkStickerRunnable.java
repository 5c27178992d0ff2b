/*
 * Writes one sticker's reset download fields back to the database off the main thread;
 * StickerShopFragment2 starts it when a downloaded file has gone.
 */
package app.sticker;

import app.database.dao.MaterialDaoImpl;
import app.database.entity.WatermarkLayout;

public final class MarkStickerRunnable implements Runnable {

    public final StickerShopFragment2 owner;
    public final WatermarkLayout sticker;

    public MarkStickerRunnable(StickerShopFragment2 owner, WatermarkLayout sticker) {
        this.owner = owner;
        this.sticker = sticker;
    }


    @Override
    public final void run() {
        // Nothing is written while the repository is null, that is, until onViewCreated has set
        // it.
        if (owner.repository != null) {
            ((MaterialDaoImpl) owner.repository).updateWatermark(sticker);
        }
    }
}

/*
 * Runnable that gives one sticker to MaterialDaoImpl.updateFreeSticker through the fragment's
 * repository, and does nothing while that repository is unset.
 */
package app.sticker;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.entity.LayoutItem;
import app.database.entity.MaskLayout;

public final class ShopDownloadTask implements Runnable {

    public final StickerShopFragment fragment;

    public final LayoutItem sticker;

    public ShopDownloadTask(StickerShopFragment fragment, LayoutItem sticker) {
        this.fragment = fragment;
        this.sticker = sticker;
    }

    @Override
    public void run() {
        // The repository is read when run executes, not when the task is built.
        StickerRepository repository = fragment.stickerRepository;
        // The casts expect a MaterialDaoImpl repository and a MaskLayout item; any other type
        // throws ClassCastException.
        if (repository != null) {
            ((MaterialDaoImpl) repository).updateFreeSticker((MaskLayout) sticker);
        }
    }


}

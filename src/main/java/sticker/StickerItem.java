package sticker;

import adapter.AdapterItem;
import items.ItemData;

import org.lasque.tusdkpulse.modules.view.widget.sticker.StickerGroup;

/**
 * One cell of the camera's sticker panel: the TuSDK sticker group it shows and applies.
 */
public class StickerItem implements ItemData, AdapterItem {
    public final StickerGroup stickerGroup;

    public StickerItem(StickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }
}

package app.sticker;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import androidx.lifecycle.Observer;

import app.database.entity.MaskLayout;

import java.util.List;

/**
 * Mirrors the free-background list into downloadedItems. It then reloads the preview for the item
 * at mSelectPosition.
 */
public final class FreeStickerListObserver implements Observer {
    public final ShopDetailFragment fragment;

    public FreeStickerListObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o1) {
        List<MaskLayout> newStickerList = (List<MaskLayout>) o1;
        if (newStickerList != null && fragment.downloadedItems != null) {
            fragment.downloadedItems.clear();
            fragment.downloadedItems.addAll(newStickerList);

            // An out-of-range mSelectPosition keeps the previous freeSticker, which may be null,
            // in which case no preview is loaded.
            if (fragment.mSelectPosition >= 0 && fragment.mSelectPosition < newStickerList.size()) {
                fragment.freeSticker = newStickerList.get(fragment.mSelectPosition);
            }

            if (fragment.freeSticker != null) {
                String path;
                // Kind 1 items load from the prefixed category; all other kinds load from the
                // thumbnail path.
                if (fragment.freeSticker.freeType == 1) {
                    path = DownloadPaths.thumbUrl()
                            + fragment.freeSticker.downloadPath;
                } else {
                    path = fragment.freeSticker.localPath;
                }

                ShopDetailFragment.loadImage(fragment, path);

                if (fragment.freeSticker.downloaded) {
                    fragment.tag = fragment.freeSticker.localPath;
                }

                ShopDetailFragment.updateDownloadState(fragment, fragment.freeSticker.downloaded);
            }
        }
    }
}

/*
 * Shows the preview of a poster item in ShopDetailFragment when its LiveData delivers one. The
 * thumbnail URL is always DownloadPaths.thumbUrl() followed by thumbPath. A downloaded item also
 * records its localPath in fragment.tag before the download state is refreshed.
 */
package app.sticker;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import androidx.lifecycle.Observer;

import app.database.entity.BackgroundLayout;

public final class StickerChangeObserver implements Observer {

    public final ShopDetailFragment fragment;

    public StickerChangeObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o1) {
        BackgroundLayout sticker = (BackgroundLayout) o1;
        // Nothing is shown until pendingItems exists; a null item is ignored.
        if (sticker != null && fragment.pendingItems != null) {
            fragment.posterSticker = sticker;

            String path = DownloadPaths.thumbUrl()
                    + fragment.posterSticker.thumbPath;
            if (fragment.posterSticker.downloaded) {
                fragment.tag = fragment.posterSticker.localPath;
            }

            ShopDetailFragment.loadImage(fragment, path);
            ShopDetailFragment.updateDownloadState(fragment, fragment.posterSticker.downloaded);
        }
    }
}

package app.sticker;

import com.fenvaro.lib.photos.download.remote.DownloadPaths;

import androidx.lifecycle.Observer;

import app.database.entity.WatermarkLayout;

/**
 * Loads the detail preview for a WatermarkLayout. A kind 0 source is used as is; any other kind is
 * prefixed with the value of DownloadPaths.thumbUrl().
 */
public final class BackgroundInfoObserver implements Observer {
    public final ShopDetailFragment fragment;

    public BackgroundInfoObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o1) {
        fragment.splicingSticker = (WatermarkLayout) o1;
        if (fragment.splicingSticker != null) {
            if (fragment.splicingSticker.splicingType ==  0) {
                ShopDetailFragment.loadImage(fragment, fragment.splicingSticker.thumbPath);
            } else {
                ShopDetailFragment.loadImage(fragment, DownloadPaths.thumbUrl()
                        + fragment.splicingSticker.thumbPath);
            }

            // A locked item's thumbnail becomes the fragment tag. The locked flag also drives the
            // download-state display.
            if (fragment.splicingSticker.downloaded) {
                fragment.tag = fragment.splicingSticker.localPath;
            }

            ShopDetailFragment.updateDownloadState(fragment, fragment.splicingSticker.downloaded);
        }
    }
}

package app.sticker;

import androidx.lifecycle.Observer;

import app.database.entity.WatermarkLayout;

/**
 * Loads the detail preview for a WatermarkLayout. A kind 0 source is used as is; any other kind is
 * prefixed with the value of com.airbnb.lottie.d_2.q().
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
            if (fragment.splicingSticker.kind ==  0) {
                ShopDetailFragment.loadImage(fragment, fragment.splicingSticker.source);
            } else {
                ShopDetailFragment.loadImage(fragment, com.airbnb.lottie.d_2.q()
                        + fragment.splicingSticker.source);
            }

            // A locked item's thumbnail becomes the fragment tag. The locked flag also drives the
            // download-state display.
            if (fragment.splicingSticker.locked) {
                fragment.tag = fragment.splicingSticker.thumbnail;
            }

            ShopDetailFragment.updateDownloadState(fragment, fragment.splicingSticker.locked);
        }
    }
}

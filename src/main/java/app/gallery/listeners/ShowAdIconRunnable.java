/*
 * Runnable that shows the edit ad icon of a detail bottom bar when its stored flag is true. When
 * the flag is false, it sets the icon to GONE, which removes it from layout.
 */
package app.gallery.listeners;

import android.view.View;

import com.fenvaro.photos.gallery.common.lib.widget.GalleryDetailBottomControlBar;

public final class ShowAdIconRunnable implements Runnable {
    public final GalleryDetailBottomControlBar bar;
    public final boolean visible;
    @Override
    public final void run() {
        bar.getMEditAdIcon().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public ShowAdIconRunnable(GalleryDetailBottomControlBar bar, boolean visible) {
        this.bar = bar;
        this.visible = visible;
    }
}

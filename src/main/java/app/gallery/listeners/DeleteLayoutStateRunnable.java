/*
 * Runnable that inverts its stored flag onto the enabled state of a select bottom bar's delete
 * layout: true turns the layout off, and false turns it on.
 */
package app.gallery.listeners;

import android.view.View;

import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar;

public final class DeleteLayoutStateRunnable implements Runnable {
    public final SelectBottomControlBar bar;
    public final boolean enabled;
    @Override
    public final void run() {
        View deleteLayout = bar.mDeleteLayout;
        deleteLayout.setEnabled(!enabled);
    }

    public DeleteLayoutStateRunnable(SelectBottomControlBar bar, boolean enabled) {
        this.bar = bar;
        this.enabled = enabled;
    }
}

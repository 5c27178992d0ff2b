/*
 * Runnable that inverts its stored flag onto the enabled state of a select bottom bar's delete
 * view: true disables the view, and false enables it.
 */
package app.gallery.listeners;

import android.view.View;

import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar;

public final class DeleteViewStateRunnable implements Runnable {
    public final SelectBottomControlBar bar;
    public final boolean enabled;
    @Override
    public final void run() {
        View deleteView = bar.mDeleteView;
        deleteView.setEnabled(!enabled);
    }

    public DeleteViewStateRunnable(SelectBottomControlBar bar, boolean enabled) {
        this.bar = bar;
        this.enabled = enabled;
    }
}
